/*
 * Compares the installed version of one fixed package with a version read from the web, and offers
 * to download and install the newer apk, while showing ads at points set by a remote configuration
 * page. onCreate reads the installed version and starts getWapWebAddress. That task loads the
 * config page (ad switches, click divider, version page and download address) and then starts
 * getWapLatestVersion, which feeds compareVersions, which sets buttonStatus. The button then
 * re-checks (0), downloads through wapDownProcess (1) or reports that the versions match (2). A
 * return from the installer resets the state to 0.
 */
package neyu.essab.info.noviqo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog
     * only for this id.
     */
    public static final int type_of_progress_bar =0;
    public PackageInfo packinfo;
    public PackageManager packageManager;
    /**
     * Button state: 0 runs a new check, 1 downloads (set by compareVersions when the versions
     * differ), and any other value (in practice 2) only shows a toast.
     */
    public int buttonStatus=0;
    static final int INSTALL_REQUEST = 1;
    private ProgressDialog progressDialog;
    private TextView currentVersion, officialVersion,checkStatus ;
    private String wapLatestVersion = "", wapCurrentVersion = "",
            wapWebAddress, wapDownLink, adLaunch, adBackClick;
    private Button functionButton;
    private LinearLayout linearLayout;
    /**
     * ad_divider starts at 1, so every click shows an ad until the config page supplies a value.
     * With a divider of 3, the first click raises ad_count to 2 (no ad) and the second raises it
     * to 3 (ad).
     */
    private Integer ad_divider =1, ad_count = 1;
    private String url="https://config.example/app-status";
    /**
     * Set once the installer returns, so later config loads no longer show the launch ad.
     */
    private Boolean adLauncherSecondTimeChecker = false;
    private AdmobilAd admobilAd;
    private wapDownProcess downProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linearLayout = findViewById(R.id.linear1);
        currentVersion = findViewById(R.id.installedVersion);
        officialVersion = findViewById(R.id.officialVersion);
        checkStatus = findViewById(R.id.check_text);
        functionButton = findViewById(R.id.check_button);

        // Read before the network task starts, so compareVersions has an installed version to
        // compare against.
        getWapCurrentVersion();

        if (isNetworkAvailable()) {
            new getWapWebAddress().execute();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
        }

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_count = ad_count + 1;

                // The zero check means a config value of 0 turns click ads off rather than
                // dividing by zero.
                if (ad_divider != 0 && ad_count % ad_divider == 0) {
                    admobilAd = new AdmobilAd(MainActivity.this);
                }
                if (buttonStatus == 0) {
                    if (isNetworkAvailable()) {

                        new getWapWebAddress().execute();
                        functionButton.setText(getResources().getString(R.string.check_condition));
                        checkStatus.setText(getResources().getString(R.string.check_condition));
                        // Re-reads the installed version, which matters after an install has
                        // changed it; the background tasks later call compareVersions.
                        getWapCurrentVersion();
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
                    }

                } else if (buttonStatus == 1) {
                    downProcess = new wapDownProcess();
                    downProcess.execute();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.equal_condition), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Scans every installed package for the fixed name. If none matches, wapCurrentVersion keeps
     * its last value, initially the empty string, which compareVersions treats as different from
     * any nonempty official version.
     */
    private void getWapCurrentVersion() {
        packageManager = getPackageManager();
        List<PackageInfo> installedpackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedpackages) {

            if (packageInfo.packageName.equals("com.whatsapp")) {
                wapCurrentVersion = packageInfo.versionName;
                currentVersion.setText(wapCurrentVersion);
            }
        }
    }

    private void compareVersions() {

        officialVersion.setText(wapLatestVersion);
        // Plain string equality: any difference, whether the installed version is older or newer,
        // counts as different and enables the download.
        if (wapCurrentVersion.equals(wapLatestVersion)) {
            buttonStatus = 2;
            checkStatus.setText(getResources().getString(R.string.equal_condition));
            functionButton.setText(getResources().getString(R.string.button_equal));
            linearLayout.setBackgroundColor(getResources().getColor(R.color.color_equal));
        } else {
            buttonStatus = 1;
            checkStatus.setText(getResources().getString(R.string.differ_condition));
            functionButton.setText(getResources().getString(R.string.button_different));
            linearLayout.setBackgroundColor(getResources().getColor(R.color.color_different));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and then reused by later showDialog calls, so this
        // runs on the first download only.
        switch (id) {

            case type_of_progress_bar:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel(false) only sets the flag the download loop checks between reads.
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no
                        // install starts, and the dialog is closed here instead.
                        admobilAd = new AdmobilAd(MainActivity.this);
                        downProcess.cancel(false);
                        dialogInterface.cancel();
                    }
                });
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so after a successful or an aborted install the screen
        // returns to state 0 and asks for a new check.
        if (requestCode == INSTALL_REQUEST) {
            buttonStatus = 0;
            adLauncherSecondTimeChecker = true;
            functionButton.setText(getResources().getString(R.string.button_Check));
            checkStatus.setText(getResources().getString(R.string.againCheck));


        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onBackPressed() {
        // adBackClick is null until the config loads; putting the constant first keeps equals from
        // throwing.
        if ("on".equals(adBackClick)) {
            admobilAd = new AdmobilAd(this);
        }
        // super.onBackPressed is never called, so the activity closes only through Yes. That
        // button's MobilcoreMobileAd with control 1 exits the process after the offer wall
        // responds.
        new AlertDialog.Builder(this).setIcon(R.drawable.logo4).setTitle("Closing Application")
                .setMessage("Are you sure you want to close this application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new MobilcoreMobileAd(MainActivity.this, 1);

                    }
                }).setNegativeButton("No", null).show();

    }

    /**
     * Downloads wapDownLink to a fixed apk path on external storage while updating the progress
     * dialog, then opens the package installer on that file.
     */
    class wapDownProcess extends AsyncTask<Void, String, Void> {
        private boolean downloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(type_of_progress_bar);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int count;
            try {
                // wapDownLink is filled by getWapWebAddress, which must have run first.
                URL url = new URL(wapDownLink);
                URLConnection connection = url.openConnection();
                // This connection only supplies the length; the bytes are read through a second
                // stream from url.openStream. getContentLength gives -1 when no length is sent, so
                // progress is published only for a positive length.
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/download/WhatsApp.apk");

                byte data[] = new byte[1024];

                long total = 0;
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....

                    if (lengthOfFile > 0) {
                        // Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50. total is
                        // a long, so total * 100 does not overflow int for large files.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);

                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Reached only when the reads, writes and closes finish without an exception; any
                // exception leaves downloaded false, and onPostExecute shows the failure toast.
                downloaded = true;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread with the percentage string built in doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //dismiss the dialog after the file was downloaded
            dismissDialog(type_of_progress_bar);
            if (!downloaded) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent my_intent = new Intent(Intent.ACTION_VIEW);
            // The file Uri points at the same path that doInBackground wrote.
            my_intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/WhatsApp.apk")), "application/vnd.android.package-archive");
            my_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // INSTALL_REQUEST routes the installer's return to onActivityResult.
            startActivityForResult(my_intent, INSTALL_REQUEST);
        }
    }

    /**
     * Reads the official version from the page at wapWebAddress. When the version element has no
     * text, it falls back to the latestVersion element of the config page.
     */
    private class getWapLatestVersion extends AsyncTask<Void, Void, Void> {
        private Document document, document_emergency;
        private Elements element, element_emergency;
        private String fullElementText;
        private String[] fullText;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                document = Jsoup.connect(wapWebAddress).get();
                element = document.getElementsByClass("version");
                fullElementText = element.text();

                // Fall back to the configuration page when the version element is empty
                if (fullElementText.equals("")) {
                    document_emergency = Jsoup.connect(url).get();
                    element_emergency = document_emergency.getElementsByClass("latestVersion");
                    wapLatestVersion = element_emergency.text();
                } else {
                    fullText = fullElementText.split(" ");
                    // Takes the second space-separated word when there is one, else the first:
                    // "Version 2.1" gives "2.1", and a lone "2.1" also gives "2.1".
                    wapLatestVersion = fullText[fullText.length > 1 ? 1 : 0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Empty means no page gave a version. After an IOException, wapLatestVersion keeps its
            // previous value, so a later failure still compares against the last known version.
            if (wapLatestVersion.equals("")) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            compareVersions();
        }
    }


    /**
     * Loads the config page and fills the shared fields read by the other tasks, the click handler
     * and onBackPressed.
     */
    private class getWapWebAddress extends AsyncTask<Void, Void, Void> {
        private Document document;
        private Elements element_version, element_down, element_adLaunch, element_adBackClick, element_adDivide;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                document = Jsoup.connect(url).get();
                element_version = document.getElementsByClass("versionAddress");
                // Both addresses are built by wrapping the element text, so an empty element still
                // yields a non-null string.
                wapWebAddress = "https://www." + element_version.text() + ".com/android/";
                element_down = document.getElementsByClass("downAddress");
                wapDownLink = "https://www." + element_down.text();
                element_adLaunch = document.getElementsByClass("AdLaunchState");
                adLaunch = element_adLaunch.text();
                element_adBackClick = document.getElementsByClass("adBackClickState");
                adBackClick = element_adBackClick.text();
                element_adDivide = document.getElementsByClass("AdDisplayTimes");
                // Parsed last, so a non-numeric value only leaves ad_divider unchanged while the
                // fields set above keep their new values.
                ad_divider = Integer.valueOf(element_adDivide.text());


            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // element_version stays null when the page could not be loaded, so the version task
            // starts only after a config read with a nonempty version address.
            if (element_version != null && !element_version.text().equals("")) {

                new getWapLatestVersion().execute();
            }

            if ("on".equals(adLaunch)) {
                if (!adLauncherSecondTimeChecker) {
                    admobilAd = new AdmobilAd(MainActivity.this);
                }

            }
        }
    }
}
