/*
 * Downloads one inspection report file from the server into app-specific external storage and
 * opens it in an outside viewer. The last backslash in the report path splits it into a file name
 * for the URL and a category sent as the "path" parameter. The download lands under a temporary
 * name and is renamed to inspectionId_name. Two directories are used, one for plain reports and
 * one for files prefixed enc_, and each is wiped by its own clear method.
 */
package com.bridabex.whiteglove.logic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.tasks.StubAsyncTask;

public class InspectionReport {
    public String reportPath;
    public String displayName;
    public int inspectionId;
    public File reportFile;
    public File encryptedFile;

    Context context;


    /**
     * Set only when external storage is writable, so these can stay null.
     */
    private File reportDir = null;
    private File encryptedDir = null;

    public InspectionReport(int inspectionId, String reportPath, String displayName, Context context) {
        this.inspectionId = inspectionId;
        this.reportPath = reportPath;
        this.context = context;
        this.displayName = displayName;

        ensureDirectories();
    }

    public InspectionReport(Context context) {
        this(-1,"","",context);
    }

    private void ensureDirectories() {
        if (ImageUtils.isExternalStorageWritable(context)) {
            if (reportDir == null)
                reportDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/InspectionReports");

            if (encryptedDir == null)
                encryptedDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/InspectionReportsEnc");
        }
    }

    /**
     * Example: path "Reports\Monthly\a.pdf" gives name "a.pdf" and category "Reports\Monthly". A
     * path without a backslash makes the category substring throw, which the catch reports and
     * turns into false.
     */
    public Boolean downloadReport(StubAsyncTask progressTask, ErrorReporter errorReporter) {
        try {
            ensureDirectories();

            if (!reportDir.exists())
                reportDir.mkdirs();

            if (!encryptedDir.exists())
                encryptedDir.mkdirs();

            // Every earlier plain report is deleted first, so at most one downloaded report sits
            // in reportDir.
            clearReportFiles();

            String reportName = reportPath.substring(reportPath.lastIndexOf("\\") + 1);
            String reportCategory = reportPath.substring(0, reportPath.lastIndexOf("\\"));

            ApiClient apiClient = new ApiClient(context);
            String url = "/getDocument/{filename}"
                    .replaceAll(Pattern.quote("{filename}"), apiClient.urlEncode(reportName));

            String fileName = inspectionId + "_" + reportName;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("path", reportCategory);

            reportFile = new File(reportDir,fileName);
            encryptedFile = new File(encryptedDir,"enc_" + fileName);

            // When the matching enc_ file already exists, no download happens and true is
            // returned.
            if (!encryptedFile.exists()) {
                errorReporter = apiClient.downloadFile(url, reportDir, "tmp_" + fileName, params, progressTask, errorReporter);
                if (errorReporter.hasError())
                    return false;
                File downloaded = errorReporter.file;
                if (downloaded == null)
                    return false;

                // Downloading to a tmp_ name first means the final name only appears once the
                // transfer has completed.
                downloaded.renameTo(reportFile);
            }
            return true;
        }
        catch(Exception e) {
            errorReporter.setError(e,"client",-1);
            return false;
        }
    }

    /**
     * Deletes every file in encryptedDir; the writability check comes first because the directory
     * field is null otherwise, and failures are swallowed.
     */
    public void clearEncryptedFiles() {
        try {
            if (!ImageUtils.isExternalStorageWritable(context))
                return;

            if (!encryptedDir.exists())
                return;

            File[] encFiles = encryptedDir.listFiles();

            if (encFiles == null)
                return;

            for (File e : encFiles)
                e.delete();
        }
        catch(Exception e) {
            // ignore exception here
        }
    }

    /**
     * Builds a FileProvider content URI, whose authority must match a provider declared for the
     * app, and grants the viewer read access. Only .pdf, .xls and .xlsx names, checked
     * case-insensitively, get a MIME type; others show a toast instead.
     */
    public void openReport() {
        if (reportFile == null) {
            Toast.makeText(context, "Invalid report file", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apkURI =  FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".my.package.name.provider", reportFile);

        if (reportFile.getName().toLowerCase(Locale.US).endsWith(".pdf"))
            intent.setDataAndType(apkURI, "application/pdf");
        else if (reportFile.getName().toLowerCase(Locale.US).endsWith(".xls")
                || reportFile.getName().toLowerCase(Locale.US).endsWith(".xlsx"))
            intent.setDataAndType(apkURI, "application/vnd.ms-excel");
        else {
            Toast.makeText(context, "You do not have a viewer installed for this report.", Toast.LENGTH_LONG).show();
            return;
        }

        // With no app for the MIME type, startActivity throws ActivityNotFoundException and a
        // type-specific toast is shown.
        try {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            if (reportFile.getName().toLowerCase(Locale.US).endsWith(".pdf"))
                Toast.makeText(context, "You do not have a pdf viewer installed.", Toast.LENGTH_LONG).show();
            else if (reportFile.getName().toLowerCase(Locale.US).endsWith(".xls")
                    || reportFile.getName().toLowerCase(Locale.US).endsWith(".xlsx"))
                Toast.makeText(context, "You do not have an excel viewer installed.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Same pattern as clearEncryptedFiles, applied to reportDir.
     */
    public void clearReportFiles() {
        try {
            if (!ImageUtils.isExternalStorageWritable(context))
                return;

            if (!reportDir.exists())
                return;

            File[] reportFiles = reportDir.listFiles();

            if (reportFiles == null)
                return;

            for (File rpt : reportFiles)
                rpt.delete();
        }
        catch(Exception e) {
            // ignore exception here
        }
    }
}
