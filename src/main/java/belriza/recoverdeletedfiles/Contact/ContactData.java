/*
 * Runs a two-step screen in front of the deleted-contacts list. Tapping the scan icon swaps in a
 * progress bar and count text, and five seconds later a show button and check icon appear. Tapping
 * show opens a non-cancelable loading dialog: when online it loads a Facebook interstitial whose
 * load error or dismissal opens DeletedContacts, and when offline it waits one second and opens
 * the list directly. onCreate also requests an AdMob interstitial that reloads itself each time it
 * closes, and a banner whose container is visible only if a network was present at creation.
 */
package belriza.recoverdeletedfiles.Contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import belriza.recoverdeletedfiles.R;
import fm.LoadingDialog;
import fm.LoadingIndicator;

public class ContactData extends AppCompatActivity {
    /**
     * Created once in onCreate and reused by every showAdThenOpen call; hideProgress dismisses it,
     * so both need onCreate to have run first.
     */
    LoadingDialog progressDialog;
    private ImageView mainImage;
    /**
     * Set from getPackageName in onCreate; being static, it holds whatever value the latest
     * instance wrote.
     */
    public static String packageName;
    ImageView backButton;
    ImageView showButton;
    TextView numberText;
    private ImageView scanIcon;
    /**
     * AdMob interstitial built and first loaded in onCreate; its close handler requests the next
     * ad on this same object.
     */
    private InterstitialAd interstitialAd;

    private GoogleProgressBar progressBar;
    private LinearLayout loadingPanel;
    ImageView checkIcon;
    /**
     * Current Facebook interstitial; loadFacebookAd replaces it on each call and onDestroy
     * releases the last one.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * Binds the ad unit id from resources; the caller must store the result in interstitialAd
     * before calling loadInterstitial, which loads through that field.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            // When the ad is closed, a fresh request goes out on the same ad object.
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * Loads into the interstitialAd field rather than a parameter, so a null field here would
     * throw; onCreate assigns it on the line before the first call.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void openDeletedContacts() {
        startActivity(new Intent(this, DeletedContacts.class));
    }

    /**
     * Requests a banner whatever the network state; onCreate only toggles the visibility of the
     * adsize layout.
     */
    private void loadBannerAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Shows the loading dialog, then chooses a path by connectivity. Online, the Facebook ad
     * listener decides when to dismiss the dialog and open the list; offline, a task delayed by
     * 1000 ms does both, so the dialog stays up for about one second.
     */
    public void showAdThenOpen() {
        LoadingIndicator indicator = new LoadingIndicator(this);
        progressDialog.setIndicator(indicator);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        progressDialog.show();
        if(isNetworkAvailable()){
            loadFacebookAd();
        }else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();

                    openDeletedContacts();
                }
            }, 1000);
        }
    }

    public void hideProgress(){
        progressDialog.dismiss();
    }

    /**
     * Destroys any earlier ad before making a new one, so a repeated tap does not leave the
     * previous ad alive. Loaded dismisses the dialog and shows the ad, an error dismisses it and
     * opens the list at once, and dismissing a shown ad opens the list.
     */
    public void loadFacebookAd(){
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_intertial_2));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                hideProgress();
                fbInterstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                hideProgress();

                openDeletedContacts();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");

                openDeletedContacts();

            }
        });
        fbInterstitialAd.loadAd();
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the info is null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Calls finish after the default back handling, so this screen closes on either back path,
     * including the back2 icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public ContactData() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_data);

        // The interstitial must be stored before loadInterstitial, which reads the field.
        interstitialAd = createInterstitialAd();
        loadInterstitial();

        // Visibility is decided once here from the current connectivity; later network changes do
        // not update it.
        LinearLayout linearLayout = findViewById(R.id.adsize);
        if (isNetworkAvailable()) {
            linearLayout.setVisibility(View.VISIBLE);

        } else {
            linearLayout.setVisibility(View.GONE);
        }

        loadBannerAd();

        // Built before any click handler is set, because the show button leads to showAdThenOpen,
        // which uses it.
        progressDialog = new LoadingDialog(this);
        packageName = getPackageName();
        backButton = (ImageView) findViewById(R.id.back2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        showButton = (ImageView) findViewById(R.id.show);
        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        scanIcon = (ImageView) findViewById(R.id.scan_icon);
        mainImage = (ImageView) findViewById(R.id.image_main);
        progressBar = findViewById(R.id.progress_bar);
        numberText = (TextView) findViewById(R.id.number_text);
        // Hidden until a scan starts; the scan handler shows it and its delayed task removes it
        // again.
        progressBar.setVisibility(View.INVISIBLE);
        checkIcon = findViewById(R.id.check);

        // Allows one scan per visit: the icon is disabled and removed on the first tap. The view
        // changes below take effect at once, while the task posted before them runs 5000 ms later
        // and replaces the progress bar and count with the show button and check icon.
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant", "SetTextI18n"})
            @Override
            public void onClick(View v) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showButton.setVisibility(View.VISIBLE);
                            numberText.setVisibility(View.GONE);
                            checkIcon.setVisibility(View.VISIBLE);

                        }
                    }, 5000);
                scanIcon.setEnabled(false);
                scanIcon.setVisibility(View.GONE);
                mainImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);

            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                      showAdThenOpen();
            }
        });

    }
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        // Shows the main image again each time the screen returns to the front; the views that a
        // finished scan changed keep their state.
        mainImage.setVisibility(View.VISIBLE);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }
}
