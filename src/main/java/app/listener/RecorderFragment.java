package app.listener;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v4.media.session.MultiOwnerHandler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import app.audio.effects.RecordingItem;
import app.audio.effects.ThemeUtil;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.model.RecorderListAdapter;
import util.AppSettings;
import storage.TreeDocument;

/**
 * The recordings tab: the recorded MP3s (RecorderListAdapter). Tapping one plays it; its context
 * menu renames it (RenameFileTask), behind a progress dialog that the page's MultiOwnerHandler
 * (type 4) shows on 100 and hides on 101, or deletes it. When the system first asks the user for
 * write access to the file (request 322), the rename runs again once access is granted.
 */
public class RecorderFragment extends BaseRadioFragment implements AdapterView.OnItemClickListener {

    public RecorderListAdapter recorderAdapter = null;
    public ProgressDialog progressDialog = null;
    public Handler handler = null;
    /** The last rename asked for, run again when request 322 comes back granted. */
    public RenameFileTask pendingRename = null;

    public Context getActivityContext() {
        return getSafeContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder_list, container, false);
        handler = new MultiOwnerHandler(this, Looper.getMainLooper(), 4);
        progressDialog = new ProgressDialog(getActivityContext());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        ListView listView = view.findViewById(R.id.recorderListView);
        recorderAdapter = new RecorderListAdapter(getActivityContext());
        recorderAdapter.loadRecordings();
        listView.setAdapter(recorderAdapter);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        return view;
    }

    /** Plays the recording: its path in the default folder, or its name in the chosen folder. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordingItem item = RecorderListAdapter.recorderItems.get(position);
        Context context = getActivityContext().getApplicationContext();
        String address = AppSettings.getStorageMode(context) == 1
                ? new File(RecorderListAdapter.recorderFolder, item.fileName).getPath() : item.fileName;
        ChannelFragment.playChannel(context, address, item.fileName, "R", item.fileName);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, R.id.menu_recorder_rename, Menu.NONE, R.string.recorder_rename);
        menu.add(Menu.NONE, R.id.menu_recorder_delete, Menu.NONE, R.string.recorder_delete);
    }

    /** Asks for the new name, then renames behind the progress dialog; or asks, then deletes. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.menu_recorder_delete) {
            new AlertDialog.Builder(getActivityContext(), ThemeUtil.getThemeResId(getActivityContext()))
                    .setTitle(R.string.recorder_delete)
                    .setMessage(R.string.recorder_delete_message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> delete(menuInfo.position))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        if (item.getItemId() != R.id.menu_recorder_rename) {
            return super.onContextItemSelected(item);
        }
        final EditText input = new EditText(getActivityContext());
        input.setSingleLine(true);
        new AlertDialog.Builder(getActivityContext(), ThemeUtil.getThemeResId(getActivityContext()))
                .setTitle(R.string.recorder_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> rename(new RenameFileTask(this, input, menuInfo)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /** Shows the progress dialog (100) and runs the rename after it on the main thread; it sends 101. */
    public void rename(RenameFileTask task) {
        pendingRename = task;
        handler.sendEmptyMessage(100);
        handler.post(task);
    }

    /** Deletes the recording (the file in the default folder, the document in the chosen one) and reloads the list. */
    public void delete(int position) {
        String fileName = RecorderListAdapter.recorderItems.get(position).fileName;
        try {
            if (AppSettings.getStorageMode(getActivityContext()) == 1) {
                new File(RecorderListAdapter.recorderFolder, fileName).delete();
            } else {
                DocumentsContract.deleteDocument(getActivityContext().getContentResolver(),
                        TreeDocument.fromTreeUri(getActivityContext(), RecorderListAdapter.treeUri).findFile(fileName).b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorderAdapter.loadRecordings();
        recorderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 322 && resultCode == android.app.Activity.RESULT_OK && pendingRename != null) {
            rename(pendingRename);
        }
    }
}
