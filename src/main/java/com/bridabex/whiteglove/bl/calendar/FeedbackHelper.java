/*
 * Gathers app and device details and uses them in two dialogs: a version dialog, and a report
 * prompt whose Yes button dumps the logcat buffer plus device and build lines to crash.txt and
 * opens a mail chooser. The file goes to external app storage when that is writable and is
 * attached through a FileProvider URI; otherwise it is written to internal storage and its text is
 * pasted into the mail body. getVersionInfo builds on getVersionName and getVersionCode, and both
 * the log and the version dialog use its result.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;

public class FeedbackHelper {

    Context ctx;
    public static String APP_NAME = "White Glove";

    public FeedbackHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns an empty string instead of null when the lookup throws or yields nothing.
     */
    public String getAndroidId() {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        return androidID != null ? androidID : "";
    }

    public String getDeviceModel() {
        // Joined with "_", which showVersionDialog turns back into spaces for display.
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public int getVersionCode() {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    public String getVersionName() {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public String getVersionInfo() {
        // If String.format throws, the raw template is returned; if only the WhiteGloveApp cast
        // fails, the formatted string comes back without the tag. With name 2.1 and code 40 the
        // result is "v2.1 b40", plus " [debug]" on debuggable builds.
        String res = "v%s b%d";
        try {
            res = String.format(res, getVersionName(), getVersionCode());
            if (((WhiteGloveApp) ctx.getApplicationContext()).getDebuggable()) {// not a release build
                res = res + " [debug]";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void sendCrashLogs() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/html");

        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"support@vendor.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "White Glove unexpected termination logs");
        String path;
        // The same storage check is repeated below to choose between attaching the file and
        // inlining it, so that choice follows the location picked here.
        if (ImageUtils.isExternalStorageWritable(ctx)) {
            path = ctx.getExternalFilesDir(null).getAbsolutePath() + "/crash.txt";
        } else {
            path = ctx.getFilesDir().getAbsolutePath() + "/crash.txt";
        }


        Process process = null;
        InputStream logcatStream = null;
        FileOutputStream outStream = null;

        try {
            // -d dumps the current log buffer and exits instead of streaming, so the read loop
            // ends; -v time prefixes each line with a timestamp.
            process = Runtime.getRuntime().exec("logcat -d -v time");
            logcatStream = process.getInputStream();

            // Passing false truncates any earlier crash.txt, so each report holds only the current
            // dump.
            outStream = new FileOutputStream(path, false);
            byte[] buffer = new byte[1024];
            int length;

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = logcatStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

            // Device, OS and build lines follow the log after blank lines; all writes share one
            // try block, so a failure during the dump skips them.
            String deviceModel = "\n\n\ndevice : " + Build.MANUFACTURER + " | " + Build.MODEL;
            outStream.write(deviceModel.getBytes());

            String deviceOS = "\ndevice System : " + Build.VERSION.CODENAME + " | " + Build.VERSION.RELEASE;
            outStream.write(deviceOS.getBytes());

            String appBuild = "\nbuild : " + getVersionInfo();
            outStream.write(appBuild.getBytes());
        } catch (Exception e) {
        } finally {
            // Runs whether or not the dump failed: it ends the logcat process and closes both
            // streams, each close guarded separately so that one failure does not skip the other.
            if (process != null)
                process.destroy();
            if (logcatStream != null) {
                try {
                    logcatStream.close();
                } catch (Exception e) {
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
        }

        // use sdcard state as a hint if its large file or a body string
        if (ImageUtils.isExternalStorageWritable(ctx)) {
            // This represents an  "External Storage" directory on the device

            Uri filePath = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(path));

            // The authority is the package name plus a fixed suffix and must match a FileProvider
            // the app declares, or getUriForFile throws.
            emailIntent.putExtra(Intent.EXTRA_STREAM, filePath);
        } else {
            // This represents an "Internal Storage" directory on the device
            String str = "";
            // Reads crash.txt back line by line, adding back the newlines that readLine strips; if
            // a read fails, the lines read so far become the body.
            StringBuilder buf = new StringBuilder();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(path));

                while ((str = reader.readLine()) != null) {
                    buf.append(str).append('\n');
                }
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, buf.toString());
        }

        // The chooser shows the app picker each time instead of going to a default handler.
        ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(""); // dont show any thing
        // No uses DialogDismissListener; Yes uses ReportClickListener, which dismisses the prompt
        // and then calls sendCrashLogs.
        builder.setMessage("A problem was found with White Glove, would you like to report it to the support group?")
                .setNegativeButton("No", new DialogDismissListener(this)).
                setPositiveButton("Yes", new ReportClickListener(this))
                .show();
    }

    public void showVersionDialog() {
        String version = APP_NAME + " " + getVersionInfo();
        String deviceId = getDeviceModel();

        // The translucent no-title theme plus FEATURE_NO_TITLE, which must be requested before
        // setContentView, leaves only the version_dialog layout on screen.
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.version_dialog);

        TextView tvVersionTitle = (TextView) dialog.findViewById(R.id.tvVersionDialogVersionTitle);
        tvVersionTitle.setText("Version / Build");

        TextView tvVersionDescription = (TextView) dialog.findViewById(R.id.tvVersionDialogVersionDescription);
        tvVersionDescription.setText(version);

        TextView tvVersionDeviceId = (TextView) dialog.findViewById(R.id.tvDevideId);
        // A model of "Maker_Phone1" is shown as "Device Model: Maker Phone1".
        tvVersionDeviceId.setText("Device Model: " + deviceId.replace("_", " "));

        View dialogButton = dialog.findViewById(R.id.ok);
        // The OK view closes the dialog through ViewDismissListener, which keeps only the dialog.
        dialogButton.setOnClickListener(new ViewDismissListener(this, dialog));

        dialog.show();
    }
}
