/*
 * Hosts the app's four main pages in a swipe-locked pager and switches between them only through
 * four tab buttons, highlighting the selected one. Selecting the story page fades the tab
 * backgrounds, toolbar and system bars to near-black and then loads the story list; leaving it
 * fades them back when isDarkMode is set. The adapter's onBindView stores each bound page view in
 * a field and gives it a back-reference to this activity, so those fields stay null until their
 * page is bound. One MediaPlayer is shared with the story page: tab changes pause it, onPause and
 * onDestroy release it, and onResume recreates it. The activity also reacts to browser return
 * intents by reloading a page, receives video-pick results for the workshop page, and requires two
 * back presses to exit.
 */
package ir.rallelor.dubshow.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.LockableViewPager;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.SelfInflatingPagerAdapter;
import ir.rallelor.dubshow.ui.Dub_Training;
import ir.rallelor.dubshow.ui.Dubbed_Workshop;
import ir.rallelor.dubshow.ui.StoryNight;
import ir.rallelor.dubshow.ui.Video_Hobby;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivity extends AppCompatActivity {


    Toolbar toolbar;
    FancyButton storyNightButton;
    FancyButton videoHobbyButton;
    FancyButton dubshowButton;
    FancyButton workshopButton;
    LinearLayout menuButton;
    ImageView menuIcon;
    DrawerLayout drawerLayout;
    LinearLayout aboutLayout;
    LinearLayout contactLayout;
    LockableViewPager viewPager;
    /**
     * Set by onBindView when the video hobby page is bound; public so other code can reach its
     * sub-pages.
     */
    public Video_Hobby videoHobby;
    Dub_Training dubTraining;
    Dubbed_Workshop dubbedWorkshop;
    StoryNight storyNight;
    /**
     * Shared with the story page; null between a release in onPause or onDestroy and the
     * recreation in onResume.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Written only by animateButtons, at the start of its fade; the non-story pages check it to
     * decide whether to fade back to the light colors.
     */
    boolean isDarkMode = false;
    /**
     * Created with the looper of the thread that constructs the activity; the story page's
     * progressUpdater runs on it, so removeCallbacks on this same handler is what stops progress
     * updates.
     */
    Handler handler = new Handler();

    /**
     * Reads the "msg_from_browser" extra. A value of "0" shows a toast and reloads, from offset 0,
     * the page named by App.pendingMessage ("dub_training" or "most_visited"); any other value
     * only shows a toast.
     */
    private void handleBrowserIntent(Intent intent) {
    String result = intent.getStringExtra("msg_from_browser");
    // نمایش نتیجه به کاربر
    if(result.equals("0")){
        App.showToast("\u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f");
        // رفرش صفحه
        if("dub_training".equals(App.pendingMessage) && dubTraining != null){
            // The reload depends on onBindView having already stored the page; with a null field
            // this branch is skipped.
            dubTraining.loadVideos(0);
        } else if("most_visited".equals(App.pendingMessage) && videoHobby != null){
            if(videoHobby.mostVisitedPage != null){
                videoHobby.mostVisitedPage.loadVideos(0);
            }
        } else {
            // Reached when pendingMessage matches neither key or the target page is not bound;
            // returning here leaves App.pendingMessage unchanged.
            return;
        }

    } else if(result.equals("5")){
        App.showToast("\u0644\u063a\u0648 \u062e\u0631\u06cc\u062f");
    } else {
        // 🔴 ناموفق
        App.showToast("\u0644\u063a\u0648 \u062e\u0631\u06cc\u062f");
    }
    // Cleared so that a later browser intent does not reload the same page again.
    App.pendingMessage = null;
}

    /**
     * Fades the backgrounds of all four tab buttons between white and near-black over 800 ms,
     * resumes or pauses the story page's Ken Burns image, and records the new mode. It requires
     * storyNight to be bound.
     */
    private void animateButtons(boolean toDarkTheme) {
        final int colorFrom;
        final int colorTo;

        if (toDarkTheme) {
            storyNight.kenBurnsImage.resume();
            // زمینه دکمه‌ها → تقریباً سیاه
            colorFrom = Color.parseColor("#FFFFFF");
            colorTo = Color.parseColor("#FF0E0E0E");
            // The flag changes as soon as the fade starts, so a page switch during the 800 ms
            // already sees the new mode.
            isDarkMode = true;
        } else {
            storyNight.kenBurnsImage.pause();
            // حالت قبلی: زمینه دکمه‌ها → سفید
            colorFrom = Color.parseColor("#FF0E0E0E");
            colorTo = Color.parseColor("#FFFFFF");
            isDarkMode = false;
        }

        // ArgbEvaluator interpolates each channel separately; halfway between 0xFF and 0x0E gives
        // (255 + 14) / 2 ≈ 134, i.e. roughly 0x86 grey, with alpha held at 0xFF.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnim.setDuration(800);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();

                // زمینه دکمه‌ها
                storyNightButton.setBackgroundColor(color);
                videoHobbyButton.setBackgroundColor(color);
                dubshowButton.setBackgroundColor(color);
                workshopButton.setBackgroundColor(color);


            }
        });

        colorAnim.start();
    }
    /**
     * Fades the toolbar and, on Lollipop and later, the status and navigation bars between the
     * brand red and near-black. It uses the same 800 ms as animateButtons so both move together,
     * but leaves isDarkMode to animateButtons.
     */
    private void animateToolbar(boolean toDarkTheme) {
        final int colorFrom;
        final int colorTo;

        if (toDarkTheme) {
            // حالت شب

            colorFrom = Color.parseColor("#a4262f");
            colorTo =  Color.parseColor("#FF0E0E0E");

        } else {
            // حالت قبلی

            colorFrom = Color.parseColor("#FF0E0E0E");
            colorTo = Color.parseColor("#a4262f");


        }

        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnim.setDuration(800);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();

                // تولبار
                toolbar.setBackgroundColor(color);
                // The window bar color setters only exist from API 21, so older devices change
                // just the toolbar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(color);
                    getWindow().setNavigationBarColor(color);
                }

            }
        });

        colorAnim.start();
    }

    /**
     * Binds the toolbar and drawer views. The menu container and its icon both open the drawer
     * from the right edge, and the about and contact rows each start their own activity.
     */
    private void initToolbar() {

        toolbar = findViewById(R.id.tool_bar);
        menuButton = findViewById(R.id.menubtn);
        drawerLayout = findViewById(R.id.drawarleLayout);
        menuIcon = findViewById(R.id.ic_menubtn);
        aboutLayout = findViewById(R.id.about);
        contactLayout = findViewById(R.id.contact);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.context, About_us.class);
                startActivity(intent);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.context, Contact_Us.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the pager and the four tab buttons, creates the shared player, and wires each button
     * to a pager index: 3 for video hobby, 1 for dub training, 2 for story night, and 0 for the
     * workshop, reached only after permissions are granted. It then installs the adapter, so it
     * must run before any page field is used.
     */
    private void setupTabButtons() {
        App.logInfo("Token = " + App.preferences.getString("token", ""));

        viewPager = findViewById(R.id.viewpager_main);
        storyNightButton = findViewById(R.id.storynight);
        videoHobbyButton = findViewById(R.id.video_hoby);
        dubshowButton = findViewById(R.id.btn_dubshow);
        workshopButton = findViewById(R.id.btn_dub_workshop);

        // Created before any page is bound, so the story page can use it through its mainActivity
        // reference.
        mediaPlayer = new MediaPlayer();

        videoHobbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });

        dubshowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login state comes from the "isLogin" preference, which defaults to false. A user
                // who is not logged in is sent to Login instead of the page.
                if (App.preferences.getBoolean("isLogin", false)) {

                    // Story audio is paused before leaving, in both branches, so it does not keep
                    // playing behind another page.
                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {

                            stopStoryPlayback();
                        }
                    }

                    viewPager.setCurrentItem(1);
                    // dubTraining must already be bound here; the offscreen limit set in
                    // setupViewPager keeps every page bound once created.
                    dubTraining.initViews();
                } else {

                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {
                            stopStoryPlayback();

                        }
                    }


                    Intent intent = new Intent(App.context, Login.class);
                    startActivity(intent);
                }
            }
        });

        storyNightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        workshopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.preferences.getBoolean("isLogin", false)) {
                    // The switch to page 0 happens later, in the permission-granted callback,
                    // while the story audio below is paused right away.
                    requestStoragePermissions();

                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {
                            stopStoryPlayback();

                        }
                    }
                } else {
                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {
                            stopStoryPlayback();

                        }
                    }
                    Intent intent = new Intent(App.context, Login.class);
                    startActivity(intent);
                }
            }
        });

        setupViewPager();

    }

    /**
     * Pauses the shared player, removes the story page's progressUpdater from the handler so the
     * progress stops ticking, and then posts App.deferredAction. Callers check that storyNight is
     * non-null, because its updater is dereferenced here.
     */
    private void stopStoryPlayback() {
        mediaPlayer.pause();
        handler.removeCallbacks(storyNight.progressUpdater);
        handler.post(App.deferredAction);
    }

    /**
     * Queries the "_data" column of the given content URI and returns the first row's value. It
     * returns null when the resolver gives no cursor and throws IllegalArgumentException when the
     * column is absent.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Uses TedPermission to request internet, external storage read and write, and audio recording
     * together. On a grant it shows the workshop page; on a denial it shows a toast listing the
     * denied permission names. The denial dialog offers a button that opens the app's settings.
     */
    public void requestStoragePermissions() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                viewPager.setCurrentItem(0);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                App.showToast("\u062f\u0648\u0628\u0644\u0648\u0631\u0634\u0648  \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0632\u06cc\u0631 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f :\n" + deniedPermissions.toString());
            }
        };

        TedPermission.with(App.context)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0648\u0628\u0644\u0648\u0631\u0634\u0648 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0627\u0639\u0644\u0627\u0645 \u0634\u062f\u0647 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627 \u0631\u0627 \u0641\u0639\u0627\u0644 \u0628\u0641\u0631\u0645\u0627\u0626\u06cc\u062f.")
                .setGotoSettingButton(true)
                .setDeniedCloseButtonText("\u0631\u062f")
                .setGotoSettingButtonText("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a")
                .setRationaleConfirmText("\u062a\u0627\u0626\u06cc\u062f")
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .check();
    }

    /**
     * Installs a fixed four-page adapter: position 0 is the workshop layout, 1 dub training, 2
     * story night, and 3 or any other value video hobby. All page titles are empty.
     */
    @SuppressLint("ResourceAsColor")
    public void setupViewPager() {

        viewPager.setAdapter(new SelfInflatingPagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public void onBindView(View v, int position) {
                super.onBindView(v, position);

                // These checks match the class of the inflated view, so a field is filled only
                // when that layout's root element is the matching page class.
                if (v instanceof Video_Hobby) {
                    videoHobby = (Video_Hobby) v;
                    videoHobby.mainActivity = MainActivity.this;
                }

                if (v instanceof Dubbed_Workshop) {
                    dubbedWorkshop = (Dubbed_Workshop) v;
                    dubbedWorkshop.activity = MainActivity.this;
                }
                if (v instanceof Dub_Training) {
                    dubTraining = (Dub_Training) v;
                    dubTraining.activity = MainActivity.this;
                }

                if (v instanceof StoryNight) {
                    storyNight = (StoryNight) v;
                    storyNight.mainActivity = MainActivity.this;
                }


            }

            @Override
            public int getLayoutResId(int position) {
                if (position == 0) {
                    return R.layout.dubbed_workshop;
                } else if (position == 1) {
                    return R.layout.dub_training;
                } else if (position == 2) {
                    return R.layout.storynight;

                } else {
                    return R.layout.video_hobby;
                }

            }
        });

        // Called without animation and before the listener is added, so onPageSelected does not
        // fire for the start page; its initial tab colors come from the layout instead.
        viewPager.setCurrentItem(3, false);
        // A limit of 4 exceeds the three other pages, so all pages are created and none is
        // destroyed while switching. The page fields therefore stay valid.
        viewPager.setOffscreenPageLimit(4);
        // With swiping locked, the tab buttons and the permission callback are the only ways to
        // change page.
        viewPager.setSwipeLocked(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Highlights the selected tab in #a4262f and greys the other three with #757575. Only
            // page 2 switches to dark mode; the other pages fade back only if isDarkMode is set,
            // then pause playing story audio and drop its progress updates. Unlike
            // stopStoryPlayback, they do not post App.deferredAction.
            @Override
            public void onPageSelected(int position) {

                if (position == 3) {
                    if (isDarkMode) {
                        animateButtons(false);
                        animateToolbar(false);
                    }

                    videoHobbyButton.setTextColor(Color.parseColor("#a4262f"));
                    videoHobbyButton.setIconColor(Color.parseColor("#a4262f"));
                    storyNightButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setTextColor(Color.parseColor("#757575"));
                    dubshowButton.setIconColor(Color.parseColor("#757575"));
                    dubshowButton.setTextColor(Color.parseColor("#757575"));
                    workshopButton.setIconColor(Color.parseColor("#757575"));
                    workshopButton.setTextColor(Color.parseColor("#757575"));
                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            handler.removeCallbacks(storyNight.progressUpdater);
                        }
                    }

                } else if (position == 2) {

                    videoHobbyButton.setTextColor(Color.parseColor("#757575"));
                    videoHobbyButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setIconColor(Color.parseColor("#a4262f"));
                    storyNightButton.setTextColor(Color.parseColor("#a4262f"));
                    dubshowButton.setTextColor(Color.parseColor("#757575"));
                    dubshowButton.setIconColor(Color.parseColor("#757575"));
                    workshopButton.setIconColor(Color.parseColor("#757575"));
                    workshopButton.setTextColor(Color.parseColor("#757575"));
                    // Always switches to dark mode here: page 2 can only be entered from another
                    // page, and every other page is light.
                    animateButtons(true);
                    animateToolbar(true);
                    // The 800 ms delay matches the fade duration, so the story list loads once the
                    // colors have settled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            storyNight.getlistStory();
                        }
                    }, 800);
                } else if (position == 1) {

                    if (isDarkMode) {
                        animateButtons(false);
                        animateToolbar(false);
                    }

                    videoHobbyButton.setTextColor(Color.parseColor("#757575"));
                    videoHobbyButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setTextColor(Color.parseColor("#757575"));
                    dubshowButton.setIconColor(Color.parseColor("#a4262f"));
                    dubshowButton.setTextColor(Color.parseColor("#a4262f"));
                    workshopButton.setIconColor(Color.parseColor("#757575"));
                    workshopButton.setTextColor(Color.parseColor("#757575"));
                    if (storyNight != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            handler.removeCallbacks(storyNight.progressUpdater);
                        }
                    }

                } else if (position == 0) {

                    if (isDarkMode) {
                        animateButtons(false);
                        animateToolbar(false);
                    }

                    videoHobbyButton.setTextColor(Color.parseColor("#757575"));
                    videoHobbyButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setIconColor(Color.parseColor("#757575"));
                    storyNightButton.setTextColor(Color.parseColor("#757575"));
                    dubshowButton.setIconColor(Color.parseColor("#757575"));
                    dubshowButton.setTextColor(Color.parseColor("#757575"));
                    workshopButton.setIconColor(Color.parseColor("#a4262f"));
                    workshopButton.setTextColor(Color.parseColor("#a4262f"));

                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            handler.removeCallbacks(storyNight.progressUpdater);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is only logged, whatever request produced it.
        if (resultCode == RESULT_CANCELED) {
            Log.d("what", "cancle");
            return;
        }
        // Only the workshop's own pick request is handled. The returned URI gives both a file path
        // and, through the workshop, a duration, and the two are handed back together; a null data
        // intent is ignored.
        if (requestCode == dubbedWorkshop.pickRequestCode) {
            if (data != null) {
                Uri selectedVideoUri = data.getData();
                String videoPath = getRealPathFromUri(selectedVideoUri);

                String duration = dubbedWorkshop.getVideoDuration(selectedVideoUri);

                dubbedWorkshop.setSelectedVideo(videoPath, duration);
            }
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later, which opens a window for a second
     * press to exit.
     */
    boolean exitPending = false;

    @Override
    public void onBackPressed() {
        // For example, presses at 0 ms and 1500 ms exit the activity, while presses at 0 ms and
        // 2500 ms show the toast a second time.
        if (exitPending) {
            super.onBackPressed();
            return;
        }
        exitPending = true;
        App.showToast("\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c  \u062f\u06a9\u0645\u0647 \u0628\u0631\u06af\u0634\u062a \u0631\u0627 \u062f\u0648\u0628\u0627\u0631 \u0641\u0634\u0627\u0631 \u062f\u0647\u06cc\u062f");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupTabButtons and initToolbar look up their views.
        setContentView(R.layout.activity_main);

        setupTabButtons();
        initToolbar();

         // Browser results carry this custom action. A cold start is handled here, and onNewIntent
         // covers intents delivered to an already-running instance.
         if ("ir.rallelor.dubshow.launchfrombrowser".equals(getIntent().getAction())) {
        handleBrowserIntent(getIntent());
    }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released only when the story page was bound. Setting the field to null
        // lets onResume and the null checks know that no player is left.
        if (storyNight != null) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("ir.rallelor.dubshow.launchfrombrowser".equals(intent.getAction())) {
        handleBrowserIntent(intent);
    }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a player that is playing is stopped and released; a paused or idle player is kept
        // as is.
        if (storyNight != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only request code 1. The first two results are read as the read and write
        // grants, and both must be granted to show the success toast.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (readAccepted && writeAccepted) {
                    App.showToast("Permission Granted");
                } else {
                    App.showToast("PermissionDenied");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause drops a playing story's player; a new one makes the next story tap load again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (storyNight != null) storyNight.isPrepared = false;
        }
    }

}
