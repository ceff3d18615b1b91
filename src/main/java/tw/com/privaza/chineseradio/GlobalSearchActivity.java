/*
 * Provides station search. The SearchView query goes to runSearch, which stores the keyword and
 * starts a SearchTask with the country code, query, package name and token, passing the UiHandler
 * for results. Tapping a row, or a search intent carrying a suggestion's channel ID, calls
 * playChannel. That method records the channel's group and child position in ChannelListAdapter,
 * makes it the playing channel, starts playback and closes the screen. handleIntent uses
 * searchView, so the launch intent is only handled in onCreateOptionsMenu after the view exists.
 */
package tw.com.privaza.chineseradio;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.listener.SearchResultAdapter;

import app.audio.effects.ThemeUtil;

import callback.ExpandCallback;

import app.ui.ButtonListener;
import app.ui.UiHandler;
import app.ui.ActivityHost;
import androidx.appcompat.app.ActionBar;

import util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItemExpandListener;

import net.grandcentrix.tray.core.ItemNotFoundException;

import storage.PreferenceStore;

import playback.PlaybackCache;

import auth.TokenProvider;

import task.SearchTask;

import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.model.ChannelListAdapter;

public class GlobalSearchActivity extends ActivityHost implements SearchView.OnQueryTextListener, ListView.OnItemClickListener {
    /**
     * Static, so it outlives the activity and is shared; onItemClick reads it by row position, and
     * playChannel clears it after starting a channel.
     */
    public static final ArrayList channelList = new ArrayList();
    /**
     * Static country names and codes, loaded from resources and kept across instance state.
     */
    public static String[] countryNames, countryCodes;
    public ListView resultListView = null;
    public SearchView searchView = null;
    public UiHandler searchCallback;
    public SearchResultAdapter channelAdapter;
    /**
     * When set, onDestroy posts message 8002 to MainActivity.
     */
    public boolean shouldNotifyMain = false;

    @Override public final void onCreate(Bundle savedInstanceState) {
        // Apply the theme before super.onCreate()
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        resultListView = (ListView)findViewById(R.id.channelListView);

        Resources resources = getResources();
        countryNames = resources.getStringArray(R.array.countrysName);
        countryCodes = resources.getStringArray(R.array.countrysCode);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        channelAdapter = new SearchResultAdapter(this, getApplicationContext());
        resultListView.setAdapter(channelAdapter);
        resultListView.setOnItemClickListener(this);
        // The handler is passed to each SearchTask that runSearch starts.
        searchCallback = new UiHandler(this);
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // There is no break, so Home also reaches the super call below.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public final boolean onKeyDown(int keyCode, KeyEvent event){
        System.out.println("onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    @Override public final void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this search rather than the launching
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override public final void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override public final void onRestoreInstanceState(Bundle savedInstanceState) {
        countryCodes = savedInstanceState.getStringArray("countrysCode");
        countryNames = savedInstanceState.getStringArray("countrysName");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        outState.putStringArray("countrysName", countryNames);
        outState.putStringArray("countrysCode", countryCodes);
        super.onSaveInstanceState(outState);
    }

    @Override public final boolean onCreateOptionsMenu(Menu menu){
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_results, menu);
        final MenuItem item = menu.findItem(R.id.search);
        item.setOnActionExpandListener(new MenuItemExpandListener(new ExpandCallback(19, this) ) );

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Handle the close button manually
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new ButtonListener(7, this) );

        // The intent is handled once the SearchView and the results handler exist.
        handleIntent(getIntent());

        // Expand the search view
        item.expandActionView();

        try{
            // Set the search keyword back
            PreferenceStore preferences = AppSettings.getPreferenceStore(getApplicationContext());
            String keyword = null;
            try{
                // getString throws ItemNotFoundException when no keyword was stored, leaving
                // keyword null.
                keyword = preferences.getString("globalSearchKeyword");
            }catch(ItemNotFoundException e){
                // No saved keyword
            }

            if(keyword != null && keyword.trim().length() > 0){
                // submit=true makes SearchView call onQueryTextSubmit, so the stored keyword is
                // searched again.
                searchView.setQuery(keyword, true);
            }else{
                searchView.setQueryHint(getApplicationContext().getString(R.string.search_hint));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override public final boolean onQueryTextSubmit(String query){
        runSearch(query);
        // Returning true tells the SearchView that the submit was handled.
        return true;
    }

    @Override public final boolean onQueryTextChange(String newText){
        // Searches run only on submit, not while typing.
        return false;
    }

    @Override public final void onDestroy(){
        super.onDestroy();

        if(shouldNotifyMain){
            MainActivity.sendHandlerMessage(8002);
        }
    }

    public final void handleIntent(Intent intent) {
        String query, action = intent.getAction();
        // Only ACTION_SEARCH intents are handled; any other intent is ignored.
        if(!Intent.ACTION_SEARCH.equals(action)) return;

        query = intent.getStringExtra(SearchManager.QUERY);
        if(query != null){
            runSearch(query.replace("'", "").replace("\"", ""));
        }else {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // A suggestion click carries the channel ID in EXTRA_DATA_KEY with no query and
                // plays it directly.
                query = extras.getString(SearchManager.EXTRA_DATA_KEY);
                if(query != null) playChannel(query);
            }
        }
    }

    public final void runSearch(String query) {
        // The hint shows the query, so the last search stays visible when the field is cleared.
        searchView.setQueryHint(query);
        // An empty or null query hides the list and skips both the stored keyword and the search
        // task.
        if(query == null || query.length() < 1){
            resultListView.setVisibility(ListView.GONE);
            return;
        }

        resultListView.setVisibility(ListView.VISIBLE);
        query = query.replace("'", "").replace("\"", "");
        Context context = getApplicationContext();

        AppSettings.getPreferenceStore(context).putString("globalSearchKeyword", query);

        try{
            new android.support.v4.media.session.j_2(26);

            getString(R.string.navigation_drawer_open);
            getString(R.string.navigation_drawer_close);

            final String token = TokenProvider.getToken(context);

            // Takes the part before the first comma; for example, "a,b" gives "a".
            String countryCode = AppSettings.getPlayCountry(context).split(",")[0];
            PackageManager pkM = context.getPackageManager();
            String packageName = pkM.getPackageInfo(context.getPackageName(), 0).packageName;

            // Arguments are passed in the order country code, query, package name, token.
            new SearchTask(searchCallback).
                    execute(countryCode, query, packageName, token);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void playChannel(String channelID){
        System.out.println("---findAndFinish: " + channelID);

        // Both the group search and the channelList lookup find this object by indexOf, which
        // compares with equals.
        RadioChannel playingChannel = RadioChannel.getChannelObj(channelID);
        ArrayList groupTitles = ChannelListAdapter.groupTitles;
        ArrayList childLists = ChannelListAdapter.childLists;

        if(groupTitles != null && !groupTitles.isEmpty() && childLists != null && !childLists.isEmpty()){
            int groupPosi = -1, selectedID = -1;

            // Child locate
            for (Object _obj : childLists) {
                List tempList = (List)_obj;
                groupPosi++;
                selectedID = tempList.indexOf(playingChannel);
                if(selectedID != -1){
                    break;
                }
            }

            if(groupPosi != -1 && selectedID != -1){
                // Store the play country
                Context context = getApplicationContext();
                String playCountry = AppSettings.getPlayCountry(getApplicationContext());
                PreferenceStore preferences = AppSettings.getPreferenceStore(context);
                try{
                    preferences.putString("PlayCountry", playCountry);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Stores the group and child index in the adapter's static fields.
                ChannelListAdapter.clickedGroup = groupPosi;
                ChannelListAdapter.selectedIndex = selectedID;
                System.out.println("---:" + groupPosi + "," + selectedID);

                try{
                    MainActivity.restartMessagePending = true;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try{
            // Independent of the group search: a channel found in the search results is played
            // even if no group holds it.
            final int itemIndex = channelList.indexOf(playingChannel);

            if(itemIndex >= 0){
                RadioChannel rc = (RadioChannel) channelList.get(itemIndex);
                AppSettings.setPlayingChannel(getApplicationContext(), "R",
                        rc.getChannelMMS(), rc.getChannelName(), rc.getChannelType(), rc.getChannelID());

                // Reset the paused state and play position
                AppSettings.setPlaybackPaused(getApplicationContext(), false);
                AppSettings.setPlayPosition(getApplicationContext(), 0L);
                PlaybackCache.clear(getApplicationContext());
                AppSettings.setPlaybackActive(getApplicationContext(), true);
                // The playback flags are applied before the play mode is set and playback starts.
                AppSettings.applyChanges(getApplicationContext());

                AppSettings.setPlayMode(getApplicationContext(), 1);

                NetworkChangeReceiver.startRadioPlayDefault(getApplicationContext());
                // Cleared so the next search starts from an empty result list.
                channelList.clear();

                finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        try{
            // The row position maps straight to the channelList index.
            playChannel(((RadioChannel)channelList.get(position)).getChannelID());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
