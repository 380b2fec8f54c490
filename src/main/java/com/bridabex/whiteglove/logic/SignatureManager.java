/*
 * Holds one signature record as public fields with placeholder defaults, plus helpers around such
 * records: two-way conversion between training names and short codes, finding the parent
 * inspection, building an authenticated download URL, and asking the server for a monthly PDF
 * report. Server calls go through ApiClient and report failures on the passed ErrorReporter, whose
 * label is parsed as the JSON response body when no error is flagged. Signature files on external
 * storage are named from the mode, the signer's first name and a date. deleteOldSignatures depends
 * on that date part of the name to keep only files from the current and previous month.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.tasks.ClearCachesTask;

public class SignatureManager {

    public Boolean uploaded;
    public Bitmap signatureImage;
    public int signatureId;
    /**
     * Signature type code; the same codes 1 to 11 pick the file-name segment in saveSignatureFile
     * and are what nextIndex returns.
     */
    public int mode;
    public int parentId;
    public String title;
    public String email;
    public String storeNumber;
    public String firstName;
    public String lastName;
    public String notes;
    public Boolean sent;
    public Boolean completed;
    public Boolean pending;
    public String ownerName;
    public Boolean archived;
    public Boolean deleted;
    public Boolean synced;
    public int sortOrder;
    public String trainingType;
    public int attendeeCount;
    public Boolean goLive;
    public int sessionId;
    public String sessionDate;
    public int statusCode;
    public Boolean guidebookUsed;
    public Boolean franchiseePresentForRally;
    public Boolean followUpSheetProvided;
    public int numberOfAttendees;
    public Boolean freshFocusCoachGuided;
    public int freshFocusNumberOfAttendees;

    /**
     * Defaults use -1 for ids, counts, sort order and status, empty strings for text, and false
     * for every flag; mode starts at 1, which saveSignatureFile names eval.
     */
    public SignatureManager() {
        uploaded = false;
        signatureImage = null;
        signatureId = -1;
        mode =1;
        parentId = -1;
        title = "";
        email = "";
        storeNumber = "";
        firstName = "";
        lastName = "";
        notes = "";
        sent = false;
        completed = false;
        pending = false;
        ownerName = "";
        archived = false;
        deleted = false;
        synced = false;
        sortOrder = -1;
        trainingType = "";
        attendeeCount = -1;
        goLive = false;
        sessionId = -1;
        sessionDate = "";
        statusCode = -1;
        guidebookUsed = false;
        franchiseePresentForRally = false;
        followUpSheetProvided = false;
        numberOfAttendees = -1;
        freshFocusCoachGuided = false;
        freshFocusNumberOfAttendees = -1;
    }

    /**
     * Case-insensitive mapping from a training display name to its short code, e.g. guest first
     * gives GF; N/A and any unknown name both give the empty string, and a null argument throws
     * NullPointerException.
     */
    public static String toAbbreviation(String training) {

        if (training.equalsIgnoreCase("N/A"))
            return "";

        if (training.equalsIgnoreCase("Guest First"))
            return "GF";

        if (training.equalsIgnoreCase("Perfect Sandwiches"))
            return "PS";

        if (training.equalsIgnoreCase("Beautiful Shops"))
            return "BS";

        if (training.equalsIgnoreCase("Team Building"))
            return "TB";

        if (training.equalsIgnoreCase("RTC"))
            return "RTC";

        if (training.equalsIgnoreCase("X5 Oven"))
            return "X5";

        if (training.equalsIgnoreCase("Initiative Coaching"))
            return "INC";

        if (training.equalsIgnoreCase("Product Excellence"))
            return "PX";

        if (training.equalsIgnoreCase("Service Excellence"))
            return "SX";

        if (training.equalsIgnoreCase("Back to Basics"))
            return "B2B";

        if (training.equalsIgnoreCase("Bread Baking"))
            return "BBK";

        return "";
    }

    /**
     * Reverse of toAbbreviation: the empty string and any unknown code give N/A, and both SX and
     * SE give Service Excellence, so SE becomes SX after a round trip through toAbbreviation.
     */
    public static String fromAbbreviation(String training) {

        if (training.equalsIgnoreCase(""))
            return "N/A";

        if (training.equalsIgnoreCase("GF"))
            return "Guest First";

        if (training.equalsIgnoreCase("PS"))
            return "Perfect Sandwiches";

        if (training.equalsIgnoreCase("BS"))
            return "Beautiful Shops";

        if (training.equalsIgnoreCase("TB"))
            return "Team Building";

        if (training.equalsIgnoreCase("RTC"))
            return "RTC";

        if (training.equalsIgnoreCase("X5"))
            return "X5 Oven";

        if (training.equalsIgnoreCase("INC"))
            return "Initiative Coaching";

        if (training.equalsIgnoreCase("PX"))
            return "Product Excellence";

        if (training.equalsIgnoreCase("SX") || training.equalsIgnoreCase("SE"))
            return "Service Excellence";

        if (training.equalsIgnoreCase("B2B"))
            return "Back to Basics";

        if (training.equalsIgnoreCase("BBK"))
            return "Bread Baking";

        return "N/A";
    }

    @Override
    public String toString() {
        // -666 marks a manually entered signer
        if (signatureId == -666)
            return "Manual entry";

        // Empty fields still leave their separators, e.g. both names empty and store 12 give two
        // spaces followed by (12).
        return firstName + " " + lastName + " (" + storeNumber + ")";
    }

    /**
     * Linear scan that returns the first inspection whose inspectionId equals parentId, or null
     * when none matches or the list is empty.
     */
    public StoreInspection findParent(List<StoreInspection> inspections) {
        for (StoreInspection i : inspections) {
            if (i.inspectionId == parentId)
                return i;
        }
        return null;
    }

    /**
     * Result is the client's base URL, then /Signature/Download/ with signatureId, then ?t= with
     * the session token; with the default signatureId the path ends in /-1.
     */
    public String buildDownloadUrl(Context context) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        String url;
        ApiClient client = new ApiClient(context);

        url = "/Signature/Download/{id}";
        // Pattern.quote makes the braces literal, because replaceAll treats its first argument as
        // a regular expression.
        url = url.replaceAll(Pattern.quote("{id}"), Integer.toString(signatureId));

        return client.getBaseUrl()
                + url + "?t=" + prefs.getSessionToken();
    }

    /**
     * Asks the server for the given month's report for the current user as fcId, with supervisorId
     * and territoryId set to -1 and the stored address as recipient. Returns true only when the
     * post flags no error and the body's status equals Success ignoring case; otherwise returns
     * false, with the server's errorMessage or the caught exception recorded on the reporter.
     */
    public Boolean requestPdfReport(Context context, AsyncTask<Void, Integer, Boolean> task,
                                    ErrorReporter error, int year, int month) {

        try {
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            ApiClient client = new ApiClient(context);

            JSONObject postData = new JSONObject();
            postData.put("year", year);
            postData.put("month", month);
            postData.put("supervisorId", -1);
            postData.put("fcId", prefs.getFcId());
            postData.put("emailAddresses", prefs.getFcEmail());
            postData.put("territoryId", -1);

            // The reporter returned by post replaces the local reference, and its label carries
            // the response text that is parsed below.
            error = client.post("/Signatures/PDFReport", postData, null, error);
            if (error.hasError()) {
                return false;
            } else
            {
                // A label that is not JSON, or a body without status or errorMessage, throws and
                // ends in the catch, which records the exception and returns false.
                JSONObject responseObject = new JSONObject(error.label);
                if (!responseObject.getString("status").equalsIgnoreCase("Success")) {
                    error.setMessage(responseObject.getString("errorMessage"));
                    return false;
                }
                return true;
            }
        } catch (Exception ex) {
            // Exceptions are recorded with source client and code -1.
            error.setError(ex, "client", -1);
        }
        return false;
    }

    /**
     * Same request and result handling as requestPdfReport, except that the current user is sent
     * as supervisorId and the report targets the given fcId.
     */
    public Boolean requestPdfReportForSupervisor(Context context, ErrorReporter error, int fcId,
                                                 int year, int month) {

        try {
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            ApiClient client = new ApiClient(context);

            JSONObject postData = new JSONObject();
            postData.put("year", year);
            postData.put("month", month);
            postData.put("supervisorId", prefs.getFcId());
            postData.put("fcId", fcId);
            postData.put("emailAddresses", prefs.getFcEmail());
            postData.put("territoryId", -1);

            error = client.post("/Signatures/PDFReport", postData, null, error);
            if (error.hasError()) {
                return false;
            } else
            {
                JSONObject responseObject = new JSONObject(error.label);
                if (!responseObject.getString("status").equalsIgnoreCase("Success")) {
                    error.setMessage(responseObject.getString("errorMessage"));
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            error.setError(e, "client", -1);
        }
        return false;
    }
    /**
     * Builds the target path inside WhiteGloveEvalSignatures on external storage, passes the store
     * number and that path to SessionManager.encryptFile, then starts ClearCachesTask. The method
     * returns without a result or error when storage is not writable, the directory cannot be
     * created, or any step throws. The parameters shadow the fields of the same names.
     */
    public void saveSignatureFile(Context context, String firstName, String lastName,
                                  int offset, String storeNumber, int mode) {

        try {
            if (ImageUtils.isExternalStorageWritable(context)) {

                if (Environment.getExternalStorageDirectory() == null)
                    return;
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhiteGloveEvalSignatures");
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return;
                    }
                }

                Calendar imageCal = Calendar.getInstance();
                SimpleDateFormat isoSave = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                SimpleDateFormat filenameTf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The lastName argument is read as a yyyy-MM-dd'T'HH:mm:ss timestamp rather than
                // as a name; a value that does not match throws ParseException and nothing more
                // happens.
                Date filenameDate = isoSave.parse(lastName);

                imageCal.clear();
                imageCal.setTime(filenameDate);
                // The shift of offset minutes comes before formatting, so the date can roll over,
                // e.g. 23:30 with an offset of 60 lands on the next day.
                imageCal.add(Calendar.MINUTE, offset);
                filenameDate.setTime(imageCal.getTimeInMillis());
                String filename = path.getAbsolutePath() + "/sig_";

                // Modes outside 1 to 11 add no segment; mode 2 gives sig_pos_readiness_ followed
                // by the first name, an underscore and the yyyy-MM-dd date.
                switch (mode) {
                    case 1:
                        filename += "eval_";
                        break;
                    case 2:
                        filename += "pos_readiness_";
                        break;
                    case 3:
                        filename += "agent_access_";
                        break;
                    case 4:
                        filename += "rally_training_";
                        break;
                    case 5:
                        filename += "coaching_guide_";
                        break;
                    case 6:
                        filename += "win_4_training_";
                        break;
                    case 7:
                        filename += "survey_";
                        break;
                    case 8:
                        filename += "win_5_training_";
                        break;
                    case 9:
                        filename += "reduced_evaluation_";
                        break;
                    case 10:
                        filename += "business_review_";
                        break;
                    case 11:
                        filename += "coaching_";
                        break;

                }
                // The underscore before the date is what the _yyyy-MM month match in
                // deleteOldSignatures looks for.
                filename += firstName + "_" + filenameTf.format(filenameDate);
                SessionManager sess = new SessionManager(context);
                sess.encryptFile(storeNumber, filename);
                (new ClearCachesTask(context)).execute();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes every file in the signature directory whose name contains neither the current nor
     * the previous month as _yyyy-MM. It stops at the first file that cannot be deleted, and every
     * exception is ignored.
     */
    public void deleteOldSignatures(Context context) {
        try {
            if (ImageUtils.isExternalStorageWritable(context)) {

                if (Environment.getExternalStorageDirectory() == null)
                    return;

                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhiteGloveEvalSignatures");
                if (!path.exists())
                    return;

                Calendar imageCal = Calendar.getInstance();
                SimpleDateFormat monthTf = new SimpleDateFormat("_yyyy-MM",
                        Locale.US);

                final String currentMonth = monthTf.format(imageCal.getTime());
                // Calendar.add rolls the year back as well, so in January the previous month is
                // December of the year before.
                imageCal.add(Calendar.MONTH, -1);
                final String lastMonth = monthTf.format(imageCal.getTime());

                // Keep only the signatures of the current and the previous month
                File[] files = path.listFiles(new FilenameFilter() {
                    public boolean accept(File directory, String fileName) {
                        return !(fileName.contains(currentMonth) || fileName.contains(lastMonth));
                    }
                });
                for (File file : files) {
                    if (!file.delete()) {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    // Maps a zero-based position to a signature type; unknown positions fall back to 1
    public static int nextIndex(int currentIndex) {
        // Each position from 0 to 10 gives that position plus one, e.g. 4 gives 5, so the results
        // are the modes 1 to 11 used by saveSignatureFile.
        switch (currentIndex){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 11;
        }
        return 1;
    }
}
