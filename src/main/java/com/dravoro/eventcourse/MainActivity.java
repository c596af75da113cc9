/*
 * Hosts a single content frame and a navigation drawer. Drawer entries are built from a list of
 * rubriques read from internal storage, and picking one, or an item inside a shown fragment, swaps
 * the fragment in R.id.flContent. Top-level choices replace the content without a back-stack
 * entry, while detail selections push one tagged "Fragment". A back-stack listener then switches
 * the toolbar between the drawer icon and an up arrow that calls onBackPressed. Several callbacks
 * hand data to the next fragment through extras on this activity's own Intent rather than fragment
 * arguments. On each resume after setup, the menu and home fragment are rebuilt and
 * MatriceIntentService is started if needed; its broadcast then starts DCSplashService.
 */
package com.dravoro.eventcourse;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dravoro.eventcourse.FAQ.DCPlusDetailFaqFragment;
import com.dravoro.eventcourse.FAQ.DCPlusDetailFaqReponseFragment;
import com.dravoro.eventcourse.MenuHTML.DCHTMLListView;
import com.dravoro.eventcourse.MenuHTML.DCHTMLView;
import com.dravoro.eventcourse.Partenaire.DCPartenaireFragment;
import com.dravoro.eventcourse.accueil.DCAccueilFragment;
import com.dravoro.eventcourse.inscrit.DCPlusDetailInscritsFragment;
import com.dravoro.eventcourse.inscrit.DCPlusDetailVerifFragment;
import com.dravoro.eventcourse.inscrit.DCPlusDetailVerifRechercheFragment;
import com.dravoro.eventcourse.map.DCPlusDetailParcoursListMapFragment;
import com.dravoro.eventcourse.map.DCPlusDetailParcoursMapFragment;
import com.dravoro.eventcourse.matrice.DCRubriqueDTO;
import com.dravoro.eventcourse.matrice.DCSplashService;
import com.dravoro.eventcourse.matrice.MatriceIntentService;
import com.dravoro.eventcourse.photo.DCPlusPhotoCollectionFragment;
import com.dravoro.eventcourse.photo.DCPlusPhotoFragment;
import com.dravoro.eventcourse.resultat.DCCoureurDTO;
import com.dravoro.eventcourse.resultat.DCResultatCoureurFragment;
import com.dravoro.eventcourse.resultat.DCResultatDetailCourseFragment;
import com.dravoro.eventcourse.resultat.DCResultatDetailFragment;
import com.dravoro.eventcourse.resultat.DCResultatDetailPdfFragment;
import com.dravoro.eventcourse.resultat.DCResultatFragment;
import com.dravoro.eventcourse.util.PreferencesUtils;
import com.dravoro.eventcourse.video.DCPlusDetailVideoFragment;
import com.dravoro.eventcourse.video.DCPlusDetailVideoPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Serves as the listener for the drawer and for the list fragments it shows; most callbacks below
 * build the next screen and commit it into R.id.flContent, while the video and external-link cases
 * start an activity instead.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , DCHTMLListView.OnListHTMLInteractionListener , DCPlusDetailFaqFragment.FaqSelectedListener , DCPlusDetailVideoFragment.VideoSelectedListener , DCPlusPhotoFragment.PhotoSelectedListener , DCResultatFragment.ResultatSelectedListener , DCResultatDetailFragment.ResultatDetailSelectedListener , DCPlusDetailParcoursListMapFragment.ParcoursListSelectedListener , DCPlusDetailInscritsFragment.InscritsSelectedListener , DCPlusDetailVerifFragment.VerifSelectedListener , DCResultatDetailCourseFragment.ResultatDetailCourseSelectedListener ,  DCAccueilFragment.AccueilListener {

    /**
     * Drives the toolbar icon: the drawer indicator when the back stack is empty, otherwise an up
     * arrow whose clicks are forwarded to onBackPressed.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Its menu is rebuilt by displayNavigationMenu, where each item id is set to the index of its
     * rubrique in mRubriqueDTOs.
     */
    private NavigationView mNavigationView;

    /**
     * Assigned only when a read of the internal file succeeds, so it stays null until the first
     * good read and keeps its previous list if a later read fails.
     */
    private ArrayList<DCRubriqueDTO> mRubriqueDTOs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Home-as-up is enabled so the toggle can show either the drawer icon or an up arrow in
        // the same slot.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                           /* host Activity */
                drawer,                         /* DrawerLayout object */
                toolbar,                        /* nav drawer image to replace 'Up' caret */
                0,                              /* "open drawer" description for accessibility */
                0) {                            /* "close drawer" description for accessibility */
            @Override
            public void onDrawerClosed(View view) {
                // Re-applies the back-stack rule after closing, undoing the indicator forced on
                // when the drawer opened.
                syncActionBarArrowState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Forces the drawer icon while the drawer is open, even when detail fragments are
                // stacked.
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        };
        drawer.setDrawerListener(mDrawerToggle);
        // Aligns the icon with the drawer's current open or closed state right after setup.
        mDrawerToggle.syncState();

        // Keeps the icon in step with every push and pop of detail fragments.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        // The toggle forwards navigation clicks here only while its drawer indicator is disabled,
        // that is while the up arrow shows, so an up tap behaves like Back.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the downloaded menu icons in their own colours.
        mNavigationView.setItemIconTintList(null);

        // Also written to preferences under tablet_key, where it can be read outside this
        // activity.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        PreferencesUtils.setBoolean(this, R.string.tablet_key, isTablet);

        // Phones are locked to portrait; tablets keep free rotation, which the splash choice below
        // depends on.
        if (!isTablet)
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Initialisation
        final boolean initialSetup = PreferencesUtils.getBoolean(this, R.string.initial_key, false);
        // Until initial_key is true, DCInitialView is started on top and no splash is considered.
        if (!initialSetup) {
            Intent intent = new Intent(this, DCInitialView.class);
            startActivity(intent);
        }
        else {
            final boolean serviceSetup = PreferencesUtils.getBoolean(this, R.string.service_key, false);
            // The splash is only considered while service_key is false and an image name is
            // stored; an empty stored name means no splash.
            if (!serviceSetup) {

                if (!PreferencesUtils.getString(this, R.string.image_key, "").equals("")) {
                    // On tablets, only show the splash image matching the current orientation
                    if (!isTablet) {
                        // On phones any stored image is shown. Every branch uses request code 1.
                        Intent intent = new Intent(this, DCSplashFragment.class);
                        intent.putExtra("image", PreferencesUtils.getString(this, R.string.image_key, ""));
                        startActivityForResult(intent, 1);
                    } else {
                        // Example: a portrait tablet shows "Dim1242x2208" or "pub_2048_1536" but
                        // skips "Dim2208x1242"; in landscape the other pair is shown, so an image
                        // for the wrong orientation shows nothing.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (PreferencesUtils.getString(this, R.string.image_key, "").equals("Dim1242x2208") || PreferencesUtils.getString(this, R.string.image_key, "").equals("pub_2048_1536")) {
                                Intent intent = new Intent(this, DCSplashFragment.class);
                                intent.putExtra("image", PreferencesUtils.getString(this, R.string.image_key, ""));
                                startActivityForResult(intent, 1);

                            }
                        } else {
                            if (PreferencesUtils.getString(this, R.string.image_key, "").equals("Dim2208x1242") || PreferencesUtils.getString(this, R.string.image_key, "").equals("pub_1536_2048")) {
                                Intent intent = new Intent(this, DCSplashFragment.class);
                                intent.putExtra("image", PreferencesUtils.getString(this, R.string.image_key, ""));
                                startActivityForResult(intent, 1);
                            }
                        }
                    }
                }
            }
        }
        /*
         * Change the color of the background of the notification (near the battery)
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check.
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.smniceColor));
        }

    }

    /**
     * True when this configuration's resources set isTablet; it controls orientation locking and
     * which splash images may be shown.
     */
    private boolean isTablet = false;

    private void syncActionBarArrowState() {
        // Example: with two detail fragments stacked the count is 2, so the up arrow appears;
        // after both are popped the count is 0 and the drawer icon returns.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        mDrawerToggle.setDrawerIndicatorEnabled(backStackEntryCount == 0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs Back, so the fragment back stack is not popped behind it.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final boolean initialSetup = PreferencesUtils.getBoolean(this, R.string.initial_key, false);
        // Runs on every resume, so the menu is re-read from disk and the home fragment replaces
        // the current content. This includes returning from the splash or initial screens.
        if (initialSetup) {
            displayNavigationMenu();
            Fragment fragment = new DCAccueilFragment();
            // The app name travels on the activity's Intent, not as a fragment argument.
            getIntent().putExtra("app_name", getString(R.string.app_name));

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.commit();

            // Registered on each resume because onPause unregisters it, and so does its first
            // broadcast.
            registerReceiver(receiver , new IntentFilter("com.dravoro.smnice.matrice.service.receiver"));
            // Starts the service only when no instance appears in the running-service list and a
            // mobile or Wi-Fi network is connected.
            if (!isMatriceServiceRunning(MatriceIntentService.class) && isNetworkOnline()) {
                Intent intent = new Intent(this, MatriceIntentService.class);
                startService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Attempted on every pause, including when onResume never registered the receiver because
        // setup is incomplete.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException dejaRetire) {
            // not registered, or already unregistered by its broadcast
        }
    }

    /**
     * Handles the completion broadcast at most once per registration: it unregisters itself before
     * starting DCSplashService.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering through the delivered context keeps a repeated broadcast from starting
            // the splash service again before the next onResume re-registers.
            context.unregisterReceiver(this);

            final Intent i = new Intent(context, DCSplashService.class);
            // Uses the enclosing activity's startService rather than the context passed in.
            startService(i);
        }
    };

    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            syncActionBarArrowState();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While detail screens are stacked the indicator is disabled, so the toggle is skipped and
        // the home id falls through to popping one entry.
        if (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (id == android.R.id.home) {
            // If there was nothing to pop, the item goes on to the superclass.
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Menu ids were assigned as list indexes in displayNavigationMenu, so the id selects the
        // matching rubrique.
        DCRubriqueDTO rubriqueDTO = mRubriqueDTOs.get(id);
        Fragment fragment = null ;

        // Entry 0 always opens the home fragment, whatever type its rubrique has.
        if (id == 0) {
            fragment = new DCAccueilFragment();
            getIntent().putExtra("app_name" , getString(R.string.app_name));
        } else {

            // Types other than MenuHTML and MenuModule fall to the default list view.
            switch (rubriqueDTO.getType()) {
                case MenuHTML:
                    fragment = new DCHTMLView();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                    break;

                case MenuModule:
                    // The module checks are separate ifs rather than else-ifs, so if two
                    // configured ids were equal, the later check would decide the fragment.
                    if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.PARTENAIRESID))) {
                        fragment = new DCPartenaireFragment();
                        getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                    }
                    if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.RESULTATID))) {
                        fragment = new DCResultatFragment();
                    }
                    if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.INSCRITID))) {
                        fragment = new DCPlusDetailInscritsFragment();
                    }
                    break;

                default:
                    fragment = new DCHTMLListView();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
            }
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // No addToBackStack here, unlike the detail callbacks, so a top-level switch is not undone
        // by Back.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();

        // Close the drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    @Override
    public void onListHTMLInteraction(DCRubriqueDTO rubriqueDTO) {
        // Rubriques picked inside a list view are routed by processNewRubrique, which also
        // recognises FAQ, route, video and photo modules and blank links.
        processNewRubrique(rubriqueDTO);
    }

    private void processNewRubrique(DCRubriqueDTO rubriqueDTO) {

        Fragment fragment = null ;

        switch (rubriqueDTO.getType()) {
            case MenuHTML:
                // A blank rubrique opens its URL in an external viewer via ACTION_VIEW, and the
                // early return leaves the current fragment in place.
                if (rubriqueDTO.getBlank()) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rubriqueDTO.getUrlPath()));
                    startActivity(webIntent);
                    return;
                } else {
                    fragment = new DCHTMLView();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                }
                break;

            case MenuModule:
                // As in the drawer handler, these are independent ifs, so the last matching module
                // id decides the fragment.
                if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.PARTENAIRESID))) {
                    fragment = new DCPartenaireFragment();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                }
                if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.FAQID))) {
                    fragment = new DCPlusDetailFaqFragment();
                }
                if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.PARCOURSID))) {
                    fragment = new DCPlusDetailParcoursListMapFragment();
                }
                if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.VIDEOTID))) {
                    fragment = new DCPlusDetailVideoFragment();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                }
                if (rubriqueDTO.getIdModule().equalsIgnoreCase(getString(R.string.PHOTOTID))) {
                    fragment = new DCPlusPhotoFragment();
                    getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
                }
                break;

            default:
                fragment = new DCHTMLListView();
                getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
        }
        // Replaces the content without a back-stack entry, like the drawer handler.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Detail callbacks pass data as fragment arguments and push a "Fragment" back-stack entry,
     * which switches the toolbar to the up arrow through the back-stack listener.
     */
    @Override
    public void faqLineSelected(String tag, String value) {
        DCPlusDetailFaqReponseFragment fragment = new DCPlusDetailFaqReponseFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("question" , tag);
        bundle.putString("response" , value);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void videoLineSelected(String url) {
        // Videos play in a separate activity rather than in the content frame, so the back stack
        // is untouched.
        Intent videoIntent = new Intent(this, DCPlusDetailVideoPlayer.class);
        videoIntent.putExtra("url", url);
        startActivity(videoIntent);
    }

    @Override
    public void photoLineSelected(String num) {
        DCPlusPhotoCollectionFragment fragment = new DCPlusPhotoCollectionFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("number" , num);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void resultatLineSelected(String num) {
        DCResultatDetailFragment fragment = new DCResultatDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("number" , num);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void resultatDetailLineSelected(String num, String course) {
        // Both the incoming number and the selected race title are handed on as arguments.
        DCResultatDetailCourseFragment fragment = new DCResultatDetailCourseFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("number" , num);
        bundle.putString("titre" , course);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void resultatPdfLineSelected(String url) {
        DCResultatDetailPdfFragment fragment = new DCResultatDetailPdfFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("url" , url);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void resultatDetailCoureurSelected(DCCoureurDTO coureurDTO) {
        DCResultatCoureurFragment coureurFragment = new DCResultatCoureurFragment();
        // The runner DTO goes on the activity's Intent under DCCOUREURDTO rather than as an
        // argument, replacing any earlier runner stored there.
        getIntent().putExtra("DCCOUREURDTO" , coureurDTO);
        getSupportFragmentManager().beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, coureurFragment).commit();
    }

    @Override
    public void parcoursListLineSelected(String url, String detail) {
        DCPlusDetailParcoursMapFragment fragment = new DCPlusDetailParcoursMapFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("url" , url);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void inscritsLineSelected(String value) {
        // Matched without regard to case against the localized inscrire string; any other value
        // opens the verification screen.
        if (value.equalsIgnoreCase(getString(R.string.inscrire))) {
            Fragment fragment = new DCHTMLView();

            // The resource string itself is the fallback when no URL is stored under the
            // INSCRIPTIONURL key.
            String urlInscription = PreferencesUtils.getString(getApplicationContext(), R.string.INSCRIPTIONURL, getString(R.string.INSCRIPTIONURL));
            // A new DTO carries only the URL path, placed where the other HTML views receive their
            // rubrique.
            DCRubriqueDTO  rubriqueDTO = new DCRubriqueDTO();
            rubriqueDTO.setUrlPath(urlInscription);
            getIntent().putExtra("DCRubriqueDTO", rubriqueDTO);
            getSupportFragmentManager().beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
        } else {
            DCPlusDetailVerifFragment fragment = new DCPlusDetailVerifFragment();

            getSupportFragmentManager().beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
        }
    }

    @Override
    public void verifLineSelected(String num) {
        DCPlusDetailVerifRechercheFragment fragment = new DCPlusDetailVerifRechercheFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("number" , num);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack( "Fragment" ).replace(R.id.flContent, fragment).commit();
    }

    /**
     * Checks if Network connection is available or not.
     * @return True if network is available, false otherwise.
     */
    @Override
    public boolean isNetworkOnline() { // on vérifie si on est connecté ou pas

        // Mobile is checked first and Wi-Fi only if mobile is not CONNECTED; a null NetworkInfo or
        // any exception leaves the result false.
        boolean status = false;
        try{

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status = true;
            }
            else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Compares the class name against each running service and stops at the first match; with no
     * match it returns false.
     */
    private boolean isMatriceServiceRunning(Class<?> serviceClass) {
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d("MatriceServiceRunning ", service.service.getClassName());
                running = true;
                break;
            }
        }
        return running;
    }

    private void displayNavigationMenu() {
        // Cleared first so repeated resumes do not append a second copy of every entry.
        mNavigationView.getMenu().clear();
        FileInputStream fileInput = null;
        try {
            // Reads the list serialized into the internal file named DCRubriqueDTO; any failure is
            // only logged, and the menu is then built from whatever list the field already held.
            fileInput = openFileInput("DCRubriqueDTO");
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            mRubriqueDTOs = (ArrayList<DCRubriqueDTO>) objectInput.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception e) {}
            }
        }

        if (mRubriqueDTOs != null) {
            int i = 0;
            Menu menu = mNavigationView.getMenu();
            for (DCRubriqueDTO rubriqueDTO : mRubriqueDTOs) {

                // Each item gets group 0, id i and order 0, and items are appended in list order,
                // so position i matches id i, which PerformIconMenuTask relies on.
                menu.add(0 , i , 0, rubriqueDTO.getTitre());

                // One download per item; icons may arrive in any order, and each task sets the
                // icon for its own index.
                PerformIconMenuTask performIconMenuTask = new PerformIconMenuTask(i);
                performIconMenuTask.execute(rubriqueDTO.getPicto());
                i++;

            }
        }

    }

    /**
     * Downloads one menu icon off the main thread and sets it on the menu item at the given
     * position once done.
     */
    private class PerformIconMenuTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Menu position whose icon this task sets.
         */
        private int item;

        public PerformIconMenuTask(int item) {
            this.item = item;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task sets a drawable with no bitmap, just as a failed download does.
            if (isCancelled()) {
                bitmap = null;
            }

            Drawable icon = new BitmapDrawable(getResources() , bitmap);
            Menu menu = mNavigationView.getMenu();
            // Looks the item up by position, not by id.
            menu.getItem(this.item).setIcon(icon);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            final String urlPath = urls[0];
            Bitmap bitmap = null;

            try {
                // MalformedURLException is an IOException, so a bad URL also yields null.
                final URL url = new URL(urlPath);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which gives the same result
                // as a failed download.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

    }
}
