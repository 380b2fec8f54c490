/*
 * List adapter that renders each store inspection as a row with a month or store label, a
 * compliance line, a notes summary, and buttons for the report, signatures and to-dos. Each button
 * holds the inspection in its tag and gets its own listener built with this adapter; openSignature
 * expects that same tag. The signature button shows only for sessions with full or time-tracking
 * access. Its icon switches to a checked version once the inspection is complete or signed, and
 * text colour marks evaluation reports by whether their points are zero.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.SignatureManager;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.ui.StoreHistoryFCSigActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.ui.util.ActivityHelper;

public class EvaluationAdapter extends ArrayAdapter<StoreInspection> {
	
	Context context;
    int layoutResId;
    List<StoreInspection> evaluations = null;
    /**
     * Built once from the context at construction and queried on every getView to decide whether
     * the signature button is shown.
     */
    SessionManager permissions;

    public EvaluationAdapter(Context context, int layoutResourceID, List<StoreInspection> evaluations) {
        super(context, layoutResourceID, evaluations);
        this.layoutResId = layoutResourceID;
        this.context = context;
        this.evaluations = evaluations;
        permissions = new SessionManager(context);
    }
    
    /**
     * Reads the inspection from the view's tag, as set on the buttons in getView, and opens the
     * manager signature screen with the store, start time, signer name and a download URL built by
     * the signature.
     */
    void openSignature(View v) {
    	StoreInspection evaluation = (StoreInspection)v.getTag();
		SignatureManager sig = evaluation.managerSignature;
		
		// A missing signature or an id of -1 means there is nothing to show, so only a toast
		// appears and no screen opens.
		if (sig == null || sig.signatureId == -1) {
			Toast.makeText(context, "No signature available", Toast.LENGTH_LONG).show();
		} else {
			SimpleDateFormat dFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			SimpleDateFormat dTo = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
			Intent i = new Intent(context, StoreHistoryFCSigActivity.class);
			i.putExtra("storeNumber", evaluation.storeNumber);
			try {
				// The start time is reformatted for display, e.g. "2020-03-05T14:30:00" becomes
				// "03/05/2020 14:30"; an unparseable value sends an empty date instead of stopping
				// the launch.
				String dateStr = dTo.format(dFrom.parse(evaluation.startTime));
				i.putExtra("date", dateStr);
			} catch (ParseException e1) {
				i.putExtra("date", "");
			}
			i.putExtra("title", sig.storeNumber);
			i.putExtra("name", sig.firstName + " " + sig.lastName);
			i.putExtra("sigPath", sig.buildDownloadUrl(context));
			context.startActivity(i);
		}	
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoreInspection evaluation = evaluations.get(position);

		// A recycled row is reused as is; every text, colour, visibility, icon and listener below
		// is set again, so nothing from its previous position remains.
		if(row == null) {
	        // The context must be an Activity, or this cast throws.
	        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        row = inflater.inflate(layoutResId, parent, false);
	    }

        TextView monthTxt = (TextView)row.findViewById(R.id.view_month_txt);
        TextView compliance = (TextView)row.findViewById(R.id.view_compliance_txt);
        TextView summaryTxt = (TextView)row.findViewById(R.id.view_summary_txt);
        List<InspectionReport> reports = evaluation.reports;
        Boolean hasReport = reports != null && reports.size() != 0;
        // True only when reports exist and the first report's name contains "evaluation" in any
        // letter case; it selects the text colour below.
        Boolean isEom = hasReport && evaluation.reports.get(0).displayName.toLowerCase(Locale.US).contains("evaluation");

		// Report button
		ImageButton ib = (ImageButton)row.findViewById(R.id.btnReport);	
		ib.setTag(evaluation);
        ib.setClickable(true);
        ib.setOnClickListener(new ReportClickListener(this, hasReport));
		
        // Signature
        ImageButton signBtn = (ImageButton)row.findViewById(R.id.btnSign);
        // Without either access the button is GONE, so it takes no space in the row.
        if (permissions.hasFullAccess() || permissions.hasTimeTrackAccess()) {
            signBtn.setVisibility(View.VISIBLE);
            signBtn.setTag(evaluation);
            signBtn.setClickable(true);
            signBtn.setOnClickListener(new EvaluationClickListener(this));
        } else {
        	signBtn.setVisibility(View.GONE);
        }

        int sid = evaluation.statusId;
        // Any status id outside 1 to 5 shows as "Unknown".
        String status = sid == 1 ? "Not Compliant" :
            sid == 2 ? "In Compliance" :
            sid == 3 ? "In Progress" :
            sid == 4 ? "Scheduled" :
            sid == 5 ? "Evaluated" : "Unknown";
        String date = evaluation.date;
        SimpleDateFormat fFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat fTo = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date d = null;
        try {
			d = fFrom.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        if (context instanceof WhiteGloveActivity) {
	        // %tB prints the full month name, e.g. March for 2020-03-05; other hosts label the row
	        // with "#" and the store number instead.
	        monthTxt.setText(String.format(Locale.US, "%tB", d));
    	} else {
	        monthTxt.setText(ActivityHelper.newBuilder("#").append(evaluation.storeNumber).toString());
    	}

        // The date is shown as MM/dd/yyyy, e.g. 2020-03-05 becomes 03/05/2020, above the status
        // label, with the points value appended at the end.
        compliance.setText(ActivityHelper.appendTo(fTo.format(d) + "\n" + status, " - Points: ").append(evaluation.points).toString());
        
        String points = evaluation.points;
        // Evaluation rows are dark green when points equal "0" and red for any other value; all
        // other rows are black, and both text views share the colour.
        int txtColor = (isEom && points.equalsIgnoreCase("0")) ? Color.parseColor("#1e524b")
        		: (isEom && !points.equalsIgnoreCase("0")) ?  Color.RED: Color.BLACK;
        compliance.setTextColor(txtColor);
        monthTxt.setTextColor(txtColor);
        
        String comment = evaluation.notes;
        // Blank or whitespace-only notes are replaced by a fixed message.
        if (comment.trim().equals(""))
        	comment = "No evaluation notes available.\n";
        
        String summary = "Summary\n";
        Spannable spanText = new SpannableStringBuilder(ActivityHelper.concat(summary, comment));
        // bold the "Summary" heading, without its line break
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        summaryTxt.setText(spanText);
        
        // INVISIBLE rather than GONE keeps the button's space in the row.
        ib.setVisibility(hasReport ? View.VISIBLE : View.INVISIBLE);
    
        // Signatures
        if (evaluation.complete || evaluation.managerSignature.signatureId != -1
		|| evaluation.franchiseeSignature.signatureId != -1
		|| evaluation.posSignature.signatureId != -1
		|| evaluation.rallySignature.signatureId != -1
		|| evaluation.freshFocusSignature.signatureId != -1
		|| evaluation.win4Signature.signatureId != -1
		|| evaluation.surveySignature.signatureId != -1
		|| evaluation.win5Signature.signatureId != -1
		|| evaluation.reducedEvalSignature.signatureId != -1
		|| evaluation.businessEvalSignature.signatureId != -1
		|| evaluation.coachingSignature.signatureId != -1) {
        	// Reached when the inspection is complete or any of the eleven signature ids differs
        	// from -1.
        	signBtn.setImageResource(R.drawable.sign_eval_button_check);
        } else {
        	signBtn.setImageResource(R.drawable.sign_eval_button);
        }
        
        // Todos
        ImageButton toDo = (ImageButton)row.findViewById(R.id.btnToDo);
        toDo.setTag(evaluation);
        toDo.setClickable(true);
        // The listener receives the inspection directly as well as through the tag.
        toDo.setOnClickListener(new TodoClickListener(this, evaluation));
         
        return row;
    }
}
