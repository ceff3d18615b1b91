/*
 * Backs the favourite-channel list shown in a DynamicListView. refreshFavoriteDataItems loads the
 * favourites into the shared static list, refills the shared set of highlighted channel ids,
 * rebuilds the channel-id-to-position map that getItemId reads, and caches the country code and
 * name arrays on ChannelSelection. Until it has run, the list is empty and getItemId returns -1.
 * getView binds each row from those shared structures: it splits the channel name into title and
 * subtitle, maps the country code to a name, shows the programme-list button only for highlighted
 * channels, and hides the row being dragged.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.effects.FavoriteChangeListener;
import database.AlarmDao;
import app.favorites.FavoriteChannelStore;
import app.listener.BaseRadioFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.BaseChannel;
import tw.com.privaza.chineseradio.controller.DynamicListView;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;

public final class FavoriteChannelAdapter extends BaseAdapter implements FavoriteChangeListener{

    
    public final Context mContext;
    public final Handler mHandler;
    /**
     * Static, so all adapter instances read the same list; a refresh replaces the reference rather
     * than only refilling it.
     */
    public static ArrayList<FavoriteChannel> favoriteChannels = new ArrayList<FavoriteChannel>();
    public static ArrayList displayedChannels = null;

    /**
     * Created once with 0 and attached to every row's programme-list button; the row is told apart
     * by the button's tag.
     */
    public final FavoriteRemoveClickListener onProgListClickListener = new FavoriteRemoveClickListener(this, 0);
    /**
     * Maps each channel id to its index in favoriteChannels; favourites [A, B] give {A:0, B:1},
     * and with a duplicate id the later index wins, leaving the map smaller than the list.
     */
    public final HashMap<String, Integer> channelIndexMap = new HashMap<String, Integer>();
    /**
     * Created once with 1 and attached to every row's remove button, which carries a
     * ChannelIdHolder tag.
     */
    public final FavoriteRemoveClickListener onFavoriteRemoveClickListener = new FavoriteRemoveClickListener(this, 1);

    public FavoriteChannelAdapter(Context context, 
    						    android.support.v4.media.session.MultiOwnerHandler handler) {
        super();
        this.mContext = context;
        this.mHandler =  handler;
    }


    public void refreshFavoriteDataItems(){
        try
        {
            // Without a context nothing is reloaded and the previous data stays in place.
            if ( mContext == null ){
                System.out.println("------refreshDrapFavoriteDataItems mContext is null");
                return;
            }
            
            // The old list is emptied before the reference is replaced, so anything still holding
            // it, such as displayedChannels, sees it empty.
            favoriteChannels.clear();
            favoriteChannels = FavoriteChannelStore.loadAllFavorites(mContext);
            
            //重新載入需標示的頻道號碼集合
            try
            {
            	// An existing set is refilled in place so every holder of it sees the new ids; a
            	// failure here is only logged and the refresh continues.
            	if (ChannelSelection.highlightedChannelIds != null ) {                           
            		ChannelSelection.highlightedChannelIds.clear();
    	        
            	} else {            	
            		ChannelSelection.highlightedChannelIds = new HashSet<String>();  
            	}
            	AlarmDao.loadHighlightedChannelIds(mContext, ChannelSelection.highlightedChannelIds);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
           
            displayedChannels = favoriteChannels;
        }
        catch (Exception e)
        {
            // A failed load returns early, so the index map and country arrays are not rebuilt and
            // channelIndexMap keeps the previous ids.
            e.printStackTrace();
            return;
        }

        try
        {
        	//建立查表
        	channelIndexMap.clear();
            // Index i is stored as the channel's id value, which getItemId later returns.
            for ( int i = 0; i < favoriteChannels.size(); i++ ){
                channelIndexMap.put(favoriteChannels.get(i).getChannelID(), i);
            }
                       
            Resources res = mContext.getResources();
            // The country arrays are read only while unset, so later refreshes keep the first
            // values loaded.
            if (ChannelSelection.countryNames==null)
                ChannelSelection.countryNames = res.getStringArray(R.array.countrysName);
            if (ChannelSelection.countryCodes==null)
                ChannelSelection.countryCodes = res.getStringArray(R.array.countrysCode);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    
    
    @Override
    public int getCount() {

        if (favoriteChannels == null || favoriteChannels.isEmpty())
            return 0;
        return favoriteChannels.size();
    }

    @Override
    public Object getItem(int position) {
    	
        // The item is the channel id string, which getItemId uses as the key into channelIndexMap.
        return favoriteChannels.get(position).getChannelID();

    }

	@Override
	public boolean hasStableIds() {
		// Stable ids are reported only below API level 20.
		if (Build.VERSION.SDK_INT >= 20) {
			return false;
		} else {
			return true;
		}
	}


    @Override
    public long getItemId(int position) {
        if (channelIndexMap==null)
            return -1;
        try
        {
            // An empty map or a position outside the map's size gives -1; with a map of size 2,
            // position 2 returns -1.
            if(channelIndexMap.isEmpty() || position < 0 || position >= channelIndexMap.size())
            {
                return -1;
            }
            // An id missing from the map gives a null Integer, whose unboxing throws and is caught
            // as -1.
            return channelIndexMap.get(getItem(position));
        }
        catch (Exception e)
        {

            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder viewHolder;
        View itemView;
        Context vContext = mContext;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) vContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to that new LinearLayout and
            // returns the LinearLayout, so itemView and its holder are built around that wrapper.
            itemView = layoutInflater.inflate(R.layout.dynamiclistview_item,new LinearLayout(vContext));
            viewHolder = new FavoriteViewHolder(itemView);
            itemView.setTag(viewHolder);

        } else {
            itemView = convertView;
            viewHolder = (FavoriteViewHolder) itemView.getTag();
        }
        // Only the dragged item's row stays hidden under the hover image; a recycled row that a
        // drag hid shows again.
        long draggedId = (parent instanceof DynamicListView) ? ((DynamicListView) parent).dragItemId : -1L;
        itemView.setVisibility((draggedId != -1L && draggedId == getItemId(position)) ? View.INVISIBLE : View.VISIBLE);


        BaseChannel tempChannel = null;
        try
        {
            // A position outside the list is caught, and the row is returned without rebinding,
            // keeping whatever a recycled view showed.
            tempChannel = favoriteChannels.get(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (tempChannel == null)
        {
            System.out.println(vContext.getPackageName() + ": favorite tempChannel is null");
            return itemView;
        }
        final ImageView favoriteRemoveButton = viewHolder.favoriteButton;
        final TextView textViewSubTitle = viewHolder.subtitleView;
        final TextView textViewTitle = viewHolder.titleView;
        final ImageView progListButton = viewHolder.progListButton;
        
        ChannelIdHolder viewItem = new ChannelIdHolder(tempChannel.getChannelID());
        favoriteRemoveButton.setTag(viewItem);
        favoriteRemoveButton.setImageResource(R.drawable.ic_favorite_checked);
        
        try
        {
        	// Reset first because rows are recycled; only a channel whose trimmed id is in the
        	// highlighted set makes the button visible and tags it with the id.
        	progListButton.setVisibility(View.INVISIBLE);
        	
        	if (ChannelSelection.highlightedChannelIds != null
        			&& !ChannelSelection.highlightedChannelIds.isEmpty()) {
        		if (ChannelSelection.highlightedChannelIds.contains(tempChannel.getChannelID().trim())) {
        			progListButton.setVisibility(View.VISIBLE);
                	progListButton.setTag(tempChannel.getChannelID());
        		}
        		
        	}
        	
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
            
        
        try
        {
        	
	        String title = tempChannel.getChannelName();	        
	        String channelType;
	        channelType = tempChannel.getChannelType(); 
	        
	        textViewTitle.setText(title);
	        textViewSubTitle.setText("");
	
	        if (tempChannel.getChannelName() != null){
	            // "A-B" shows A as the title and B as the subtitle. With "A-B-C" only A and B are
	            // used, and "A-" gives an empty subtitle. Type "C" appends ".".
	            if (tempChannel.getChannelName().indexOf("-")>=0){
	                //Ex. 第1廣播-住宅電台
	                String subTitle[] = tempChannel.getChannelName().split("-", -1);
	                title = subTitle[0];
	                textViewTitle.setText(title);
	                String subTitleItem2 = "";
	                // Example: name "News-Talk" with type "C" gives title "News" and subtitle
	                // "Talk.". A null channel type throws here or at the next branch, and the
	                // outer catch sets the no-channel title.
	                subTitleItem2 = String.format("%s%s", subTitle[1], (channelType.equals("C")?".":""));
	                textViewSubTitle.setText(subTitleItem2);
	            }
	            else{
	                textViewSubTitle.setText((channelType.equals("C")?".":""));
	            }
	        }
	
	        final TextView textViewCountryName = viewHolder.countryView;
	        String[] countryCodes = ChannelSelection.countryCodes;
	        String[] countryNames = ChannelSelection.countryNames;
	        String stationCode = tempChannel.getCountryCode();
	
	        try {
	            // 將國家代碼換成國家名稱，找不到時顯示原代碼
	            for (int i = 0; i < countryCodes.length; i++) {
	                // Relies on countryNames sharing indexes with countryCodes; if the code arrays
	                // are unset the loop throws, the catch logs it, and the raw code is shown.
	                if (countryCodes[i].equals(stationCode)) {
	                    stationCode = countryNames[i];
	                    break;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        textViewCountryName.setText(stationCode);
	
	
	        TextView textViewCategoryName = viewHolder.categoryView;
	        textViewCategoryName.setText(tempChannel.getCategoryName());
	
	        favoriteRemoveButton.setOnClickListener(this.onFavoriteRemoveClickListener);
	        progListButton.setOnClickListener(this.onProgListClickListener);
	
	        BaseRadioFragment.applyLayoutBorder(vContext, viewHolder.itemLayout, tempChannel.getChannelID());
	        
	        
        }
        catch (Exception e)
        {
        	// Only the title is overwritten on failure; fields set before the failing step keep
        	// their new values, and later ones keep any recycled values.
        	textViewTitle.setText(itemView.getResources().getString(R.string.no_channel_display));
        }
        
        return itemView;
    }

}
