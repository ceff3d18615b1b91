package audio;

/**
 * Another name for resources.VolumeHelper, the music stream's volume helper.
 */
public class VolumeHelper extends resources.VolumeHelper {

    protected VolumeHelper() {
    }
}
