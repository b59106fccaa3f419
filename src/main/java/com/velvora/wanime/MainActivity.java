/*
 * Hosts the navigation drawer, swaps the home and list fragments into the content frame, and runs
 * banner and interstitial ads around lifecycle events. onCreate wires the ad listeners, creates
 * both fragments, sets up the drawer, restores or shows the first screen, and registers a layout
 * listener that infers keyboard visibility from the window's visible frame. Interstitials are
 * requested from several places (start, list item, pause, configuration change) but shown only
 * from the load listener or onResume, gated by externalIntentOpened, the ad-free state and
 * AppState.updateRequired. A main-looper handler reads config state from AppState to either reveal
 * the join us item or show a blocking update dialog. Views and ad objects sit in public static
 * fields, so their values belong to the most recently created instance.
 */
package com.velvora.wanime;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.fragments.HomeFragment;
import com.velvora.wanime.fragments.VideoPlayerFragment;
import com.velvora.wanime.utils.AdUtils;
import com.velvora.wanime.utils.BitmapUtils;
import com.velvora.wanime.utils.NetworkUtils;

/**
 * Acts as an image loading listener for the image loader library; of its four callbacks only
 * completion changes the view.
 */
public class MainActivity extends AppCompatActivity implements ImageLoadingListener {

    // Home Fragment manager
    private HomeFragment homeFragment;
    // Anime Fragment List
    private AnimeListFragment animeListFragment;
    // Current fragment to be shown
    private Fragment currentFragment;
    // Titles of the navigation menu items
    public static String[] navTitles;
    // Navigation view header
    private ImageView headerBackground;
    private Handler handler;
    /**
     * onResume sends this an empty message to re-run the update check after clearing
     * AppState.updateRequired.
     */
    public static Handler messageHandler;
    private boolean initialLoad = true;
    /**
     * 0 means home and 1 means the list; the external menu items leave it unchanged and an unknown
     * item id resets it to 0.
     */
    public static int navItemIndex = 0;
    /**
     * Callers set this before calling showHomeFragment or showAnimeListFragment, which look a
     * fragment up by it to decide whether to invalidate the options menu.
     */
    public static String currentNavTag = HomeFragment.homeTag;
    // Toolbar
    public static Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    /**
     * Its tag always holds an Integer visibility, which the layout listener casts back, so the tag
     * must be set before the first layout pass.
     */
    public static AdView bannerAdView;
    /**
     * Created in onCreate, so loadAdRequest and onConfigurationChanged need onCreate to have run
     * first or they dereference null.
     */
    public static InterstitialAd interstitialAd;
    public static RelativeLayout rootView;
    public static View headerView;
    /**
     * While true, a finished interstitial load is not shown. It is set whenever the user leaves
     * the activity or opens a menu item other than home and list, and it is cleared in the
     * interstitial listener's onAdLoaded().
     */
    private boolean externalIntentOpened = false;
    /**
     * Added to rootView's tree observer at the end of onCreate, so it runs on every global layout
     * pass after that.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Loads every thing from xml
     **/
    private void initViews(Bundle savedState) {
        handler = new Handler();
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView = (NavigationView)findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);
        headerBackground = (ImageView)headerView.findViewById(R.id.img_header_bg);
        navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        loadHeaderImage();
        // The drawer toggle built here takes the static toolbar, which is why onCreate assigns
        // toolbar and calls setSupportActionBar before initViews.
        setupNavigationDrawer();
    }

    /**
     * Only starts a request; whether the result is shown is decided later in the interstitial
     * listener's onAdLoaded.
     */
    public static void loadAdRequest() {
        interstitialAd.loadAd(AdUtils.buildAdRequest());

    }

    /**
     * Restore the saved state
     **/
    private void restoreFragmentState(Bundle savedState) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // With no saved state, or no "content" key, home is shown fresh. With the list tag saved,
        // the fragment manager has already re-added the list fragment during super.onCreate, so
        // only currentFragment is pointed at it. With the home tag saved nothing is done here and
        // currentFragment stays null, leaving onBackPressed to rely on the back stack count.
        if (savedState != null) {
            if (savedState.containsKey("content")) {
                String content = savedState.getString("content");
                if (content.equals(AnimeListFragment.listTag)) {
                    if (fragmentManager.findFragmentByTag(AnimeListFragment.listTag) != null) {
                        currentFragment = fragmentManager.findFragmentByTag(AnimeListFragment.listTag);
                    }
                }
            } else {
                navItemIndex = 0;
                currentNavTag = HomeFragment.homeTag;
                showHomeFragment();
            }
        } else {
            navItemIndex = 0;
            currentNavTag = HomeFragment.homeTag;
            showHomeFragment();
        }
    }

    /**
     * Sets up navigation drawer
     **/
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Any item selection first hides the soft keyboard, using the toolbar's window
                // token.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        toolbar.getWindowToken(), 0);
                // Check to see which item was being clicked and perform appropriate action
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        navItemIndex = 0;
                        currentNavTag = HomeFragment.homeTag;
                        showHomeFragment();
                        break;
                    case R.id.nav_anime_list:
                        navItemIndex = 1;
                        currentNavTag = AnimeListFragment.listTag;
                        showAnimeListFragment();
                        // The interstitial for this screen is shown only when the listener's
                        // onAdLoaded() finds nothing suppressing it.
                        loadAdRequest();
                        break;
                    case R.id.nav_rate_us:
                        // Setting the flag makes the next interstitial load that completes be
                        // skipped and the flag cleared, so no ad appears over the app being
                        // opened.
                        externalIntentOpened = true;
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // These flags open the target as a separate document in its own task and
                        // keep it out of history once the user leaves it.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // The store app's own scheme is tried first; if nothing handles it, the
                        // web store page is opened instead, and that fallback call is not wrapped,
                        // so it throws if no app handles it either.
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    case R.id.nav_join_us:
                        externalIntentOpened = true;
                        // Same pattern as rate us: the social app's own scheme first, then its web
                        // page in a browser.
                        uri = Uri.parse("fb://page/100000000000000");
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
                        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(facebookIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/ExamplePage")));
                        }
                        break;
                    case R.id.nav_contact_us:
                        externalIntentOpened = true;
                        // The message/rfc822 type limits the chooser to apps that handle email,
                        // with recipient, subject and body taken from string resources.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{getResources().getString(R.string.support_mail)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_mail_subject));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.support_mail_body));
                        startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                        break;
                    case R.id.nav_app_info:
                        // The dialog stays inside this activity, yet the flag is still set, so the
                        // next interstitial load is skipped here too.
                        externalIntentOpened = true;
                        String versionName;
                        try {
                            versionName = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException ne) {
                            // A failed package lookup falls back to showing "Unknown" as the
                            // version.
                            versionName = "Unknown";
                        }
                        String versionMessage = "App Version : " + versionName;
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setMessage(versionMessage);
                        alertDialog.show();
                        break;
                    default:
                        // Only the index is reset; the shown fragment and currentNavTag stay as
                        // they were.
                        navItemIndex = 0;
                }
                // Tapping an unchecked item checks it, tapping an already checked one unchecks it,
                // and app info always ends unchecked; for example, picking home while home is
                // checked leaves no item checked.
                if (!item.isChecked() && item.getItemId() != R.id.nav_app_info) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }

                // Closing navigation drawer on item selected
                drawerLayout.closeDrawers();
                return true;
            }
        });
        // Ties the drawer to the toolbar's navigation button; both overrides only call super.
        ActionBarDrawerToggle actionBarDrawerToggle = new
                ActionBarDrawerToggle(MainActivity.this,
                drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Aligns the toolbar indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Loads navigation view header image from server
     **/
    private void loadHeaderImage() {
        // Glide fades the image in and caches both the downloaded and the resized versions on
        // disk, so later starts can load the header without the network.
        Glide.with(this)
                .load("https://s3.amazonaws.com/example-images/banner.jpg")
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(headerBackground);
    }

    private void showHomeFragment() {
        // showFragment runs pending transactions at once, so when currentNavTag is the home tag
        // the lookup below finds the fragment just added and only the drawers close.
        showFragment(homeFragment, HomeFragment.homeTag);

        if (getSupportFragmentManager().findFragmentByTag(currentNavTag) != null) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.closeDrawers();
            invalidateOptionsMenu();
        }
    }

    /**
     * Public, so other code can call it, but the lookup uses currentNavTag rather than the list
     * tag, so a caller that did not set it gets the check for whatever was chosen last.
     */
    public void showAnimeListFragment() {

        showFragment(animeListFragment, AnimeListFragment.listTag);

        if (getSupportFragmentManager().findFragmentByTag(currentNavTag) != null) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.closeDrawers();
            invalidateOptionsMenu();
        }

    }

    /**
     * Returns false when offline and shows a dialog that cannot be cancelled. Its OK button
     * finishes the current activity, setting RESULT_CANCELED first when an update is pending.
     */
    private boolean checkNetworkConnection() {
        boolean hasConnection = true;
        // The method returns false immediately while the dialog stays on screen; only the OK
        // button ends the activity.
        if (!NetworkUtils.isNetworkAvailable()) {
            hasConnection = false;
            String message = getResources().getString(R.string.no_internet_connection);
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (AppState.updateRequired)
                                AppState.getCurrentActivity().setResult(RESULT_CANCELED);
                            // The activity finished is whichever one AppState records as current,
                            // which onCreate and onResume set to this activity.
                            AppState.getCurrentActivity().finish();
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        return hasConnection;
    }

    private void createMessageHandler() {
        // Runs on the main looper, and the message's content is ignored. configVersion 1 or 2
        // counts as current; in that case broadcast 1 reveals the join us item. Any other status
        // shows the update dialog once, then sets updateRequired. While that flag is set,
        // interstitials are not shown. onResume clears the flag and resends, so the dialog returns
        // on every resume.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (AppState.configVersion != 0 &&
                        AppState.configVersion <= 2) {
                    if (AppState.broadcast == 1)
                        showJoinUsMenuItem();
                } else {
                    if(!AppState.updateRequired) {
                        AlertDialog alertDialog =
                                new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setMessage("Kindly update this application to " +
                                "continue using our service." +
                                "For any further queries please write " +
                                "us at support@app.example");
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // updateRequired is set right after show(), before any
                                        // click can be handled, so pressing OK opens the update
                                        // URL and finishes with RESULT_CANCELED unless onResume
                                        // cleared the flag in between.
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(AppState.updateUrl)));
                                        if (AppState.updateRequired)
                                            AppState.getCurrentActivity().setResult(RESULT_CANCELED);
                                        AppState.getCurrentActivity().finish();
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                    AppState.updateRequired = true;
                }
            }
        };
    }

    private void showJoinUsMenuItem() {
        // Finds the navigation view again from the layout before making the join us item visible.
        navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.nav_join_us).setVisible(true);
    }

    public void showFragment(Fragment fragment,
                             String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.popBackStackImmediate()) ;
        // With a null fragment only the pops happen and currentFragment keeps its old value.
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            // Home is never put on the back stack, so back from any other fragment added here
            // returns to the fragment the replace removed.
            if (!(fragment instanceof HomeFragment))
                ft.addToBackStack(tag);
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in);
            ft.commit();
            // Runs the commit now so the tag lookups in showHomeFragment and showAnimeListFragment
            // can see the new fragment.
            fragmentManager.executePendingTransactions();
            // onBackPressed reads this to decide whether back closes the advanced search or
            // navigates.
            currentFragment = fragment;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the manifest declares the activity handles;
        // otherwise the activity is recreated and onCreate requests the ad instead.
        interstitialAd.loadAd(AdUtils.buildAdRequest());
    }

    /**
     * Loading Ads and Ui Entries
     **/
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Recorded first so the dialogs and ad manager calls below act on this activity.
        AppState.setCurrentActivity(this);
        setContentView(R.layout.activity_main);
        createMessageHandler();
        rootView = (RelativeLayout)findViewById(R.id.root_view);
        // The ads SDK is initialised with the app id from resources before the banner requests its
        // first ad.
        MobileAds.initialize(getApplicationContext(),
                this.getResources().getString(R.string.app_ad_id));
        bannerAdView = (AdView)findViewById(R.id.banerAdView);
        bannerAdView.loadAd(AdUtils.buildAdRequest());
        // Keeps the visibility the last load gave the banner as its tag, starting with the
        // layout's, so the layout listener restores that after the keyboard.
        bannerAdView.setTag(bannerAdView.getVisibility());
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                // The tag records VISIBLE even when ad-free, but the visibility itself changes
                // only when ads are not disabled, and the layout listener checks the same
                // condition before applying the tag.
                bannerAdView.setTag(View.VISIBLE);
                if(!AppState.isAdFree())
                    bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Recording GONE keeps the banner hidden when the keyboard closes after a failed
                // load.
                bannerAdView.setTag(View.GONE);
                bannerAdView.setVisibility(View.GONE);
            }

        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(  this.getResources().getString(R.string.fullscreen_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Whether the interstitial was closed or failed to load, the static video player
                // is started again if one exists.
                if(VideoPlayerFragment.player != null)
                    VideoPlayerFragment.player.start();
            }

            @Override
            public void onAdLoaded() {
                // Example: onPause sets the flag and requests an ad; the load finishes while the
                // user is away, so it is not shown and the flag is cleared; onResume then finds
                // the flag clear and shows the ad that is still loaded. When ads are disabled,
                // neither branch runs and the flag keeps its value.
                if(!AppState.isAdFree() && !externalIntentOpened && !AppState.updateRequired)
                    interstitialAd.show();
                if(!AppState.isAdFree() && externalIntentOpened)
                    externalIntentOpened = false;

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(VideoPlayerFragment.player != null)
                    VideoPlayerFragment.player.start();
            }

        });
        // Both fragments are created once per activity instance and reused by every later
        // showFragment call.
        homeFragment = new HomeFragment();
        animeListFragment = new AnimeListFragment();
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initViews(savedState);
        // Runs after initViews because showHomeFragment closes drawerLayout, which initViews
        // assigns.
        restoreFragmentState(savedState);
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getIdentifier returns 0 when the platform dimension does not exist, leaving that
                // height at 0.
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen"
                        , "android");
                int navBarHeight = 0;
                if (resourceId > 0) {
                    navBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                int statusBarHeight = 0;
                resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Whatever part of the root is neither status bar, navigation bar nor visible
                // frame counts as keyboard. With a root of 1920, status 72, navigation 144 and a
                // visible frame of 1704, the result is 0 and the hidden branch runs; if the
                // visible frame shrinks to 904, it is 800 and the shown branch runs.
                int keyboardHeight = rootView.getHeight() - (statusBarHeight + r.height() + navBarHeight);
                if (keyboardHeight > 0) {
                    // Keyboard is shown
                    if (AnimeDetailFragment.instance != null)
                        AnimeDetailFragment.instance.hideHeader();
                    if (bannerAdView != null)
                        bannerAdView.setVisibility(View.GONE);
                } else {
                    // Keyboard is hidden
                    if (AnimeDetailFragment.instance != null)
                        AnimeDetailFragment.instance.showHeader();
                    if (bannerAdView != null) {
                        if (!AppState.isAdFree())
                            bannerAdView.setVisibility((Integer) bannerAdView.getTag());
                    }
                }
            }
        };
        loadAdRequest();
        AdUtils.initAds();
        // The return value is ignored here; when offline, the dialog it shows is what stops the
        // user.
        checkNetworkConnection();
        // Registered last, after rootView, bannerAdView and the fragments exist, since the
        // listener reads them.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Save the current fragment type
     **/
    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Only home and list are recorded. Any other fragment shown (a detail, the player) saves
        // no key, so a restore falls back to home.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (shown instanceof HomeFragment)
            state.putString("content", HomeFragment.homeTag);
        else if (shown instanceof AnimeListFragment)
            state.putString("content", AnimeListFragment.listTag);
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the ad manager for whichever activity AppState records as current, as onPause
        // does.
        if(AdUtils.adManager != null)
            AdUtils.adManager.pause(AppState.getCurrentActivity());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(AdUtils.adManager != null)
            AdUtils.adManager.pause(AppState.getCurrentActivity());
        // Marks the activity as left and requests a fresh interstitial, so a load that finishes
        // while away is held rather than shown.
        externalIntentOpened = true;
        MainActivity.loadAdRequest();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so AppState points at this activity while the network dialog
        // and ad calls below run.
        AppState.setCurrentActivity(this);
        super.onResume();
        if(AdUtils.adManager != null)
            AdUtils.adManager.resume(AppState.getCurrentActivity());
        if (checkNetworkConnection()) {
            // Only reached when the listener's onAdLoaded() cleared the flag after the pause; as
            // there, no interstitial is shown while an update is pending.
            if(!externalIntentOpened) {
                if(MainActivity.interstitialAd.isLoaded() && !AppState.updateRequired) {
                    MainActivity.interstitialAd.show();
                }
                externalIntentOpened = false;
            }
            // Clearing the flag before sending lets the handler run its dialog branch again when
            // the config is still outdated.
            if(AppState.updateRequired) {
                AppState.updateRequired = false;
                if(messageHandler != null)
                    messageHandler.obtainMessage().sendToTarget();
            }
        }
    }

    @Override
    public void onBackPressed() {
        drawerLayout.closeDrawers();
        // With the advanced search panel open on the list screen, back closes the panel by
        // clicking its toggle instead of navigating.
        if (currentFragment instanceof AnimeListFragment && AppState.advancedSearchShown) {
            ((AnimeListFragment)currentFragment).advancedToggle.performClick();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            // A non-empty back stack is popped by the default handling, which takes the list back
            // to home.
            if (backStackEntryCount > 0) {
                super.onBackPressed();
            } else if (currentFragment instanceof HomeFragment || backStackEntryCount == 0) {
                // This branch is reached only with an empty back stack, so it always finishes the
                // activity.
                finish();
            }

        }
    }

    /**
     * The start, failure and cancel callbacks do nothing, so those outcomes leave the view as the
     * image loader set it.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * Broadcast 1 keeps the loaded image as is. Otherwise it is processed first. The view must be
     * an ImageView.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(AppState.broadcast != 1) {
            Bitmap bitmap = BitmapUtils.processBitmap(this, loadedImage);
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
