/*
 * Supplies map marker icons and labels: fixed pushpin resources, truncated store address labels,
 * and per-person markers. A person marker's background drawable reflects login state and how
 * recent the person's last saved time is. The stale threshold is read from preferences once in the
 * constructor, so a changed setting applies only to factories created afterwards.
 * createLocationMarker chooses the drawable, then createMarkerBitmap paints the first letter of
 * the title onto a mutable copy of it.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MarkerIconFactory {
    Context context;
    WhiteGlovePreferences prefs;
    /**
     * Minutes after which a logged-in entry's timestamp no longer counts as recent.
     */
    int staleMinutes;

    public MarkerIconFactory(Context context) {
        this.context = context;
        prefs = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
        staleMinutes = prefs.getSupervisorLocationNotRecentMin();
    }

    public BitmapDescriptor getGreenPushpinIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.green_pushpin);
    }

    public BitmapDescriptor getFavoritePinIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.pin_fav);
    }

    public BitmapDescriptor getVioletPushpinIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.violet_pushpin);
    }

    /**
     * Uses store.address when there are no details, details.address otherwise, and "N/A" when
     * details exist but have no address. Text longer than 25 characters is cut to 25 plus "...",
     * so a 30-character address shows as 28 characters.
     */
    public String getDisplayName(Store2 store) {
        String displayName;
        if (store.details == null) {
            displayName = store.address;
        }
        else if (store.details.address == null) {
            return "N/A";
        }
        else {
            displayName = store.details.address;
        }

        if (displayName.length() > 25) {
            displayName = displayName.substring(0, 25) + "...";
        }

        return displayName;
    }

    public String getRestaurantTitle(Store2 store) {
        return "Restaurant #" + store.storeNumber;
    }

    public BitmapDescriptor createLocationMarker(LocatorEntry locatorEntry) {
        BitmapDescriptor icon;
        SimpleDateFormat dateFormat2;
        Bitmap bitmap;

        // The trailing Z in the pattern expects an RFC 822 offset such as -0500, which is why
        // timeZoneOffset is appended directly to timeStamp before parsing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // An empty title throws here, before any branch is chosen.
        String firstLetterOfName = String.valueOf(locatorEntry.title.charAt(0));
        if (locatorEntry.loggedIn) {
            try {
                Date saveDate = dateFormat.parse(locatorEntry.timeStamp + locatorEntry.timeZoneOffset);
                Calendar saveCal = Calendar.getInstance();
                saveCal.clear();
                saveCal.setTime(saveDate);

                Calendar nowCal = Calendar.getInstance();
                long saveTime = saveCal.getTimeInMillis();
                long nowTime = nowCal.getTimeInMillis();

                // If current time minus save time is greater than x minutes
                if (nowTime - saveTime > (staleMinutes * 60 * 1000)) {
                    // With staleMinutes at 30 the limit is 1800000 ms, so a save 31 minutes old
                    // gets the light active drawable and one 29 minutes old gets the regular one.
                    bitmap = createMarkerBitmap(R.drawable.fc_location_active_light, firstLetterOfName);
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                } else {
                    bitmap = createMarkerBitmap(R.drawable.fc_location_active, firstLetterOfName);
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                }
            } catch (Exception e) {
                // If error occurs with time parsing, assume location should be active
                bitmap = createMarkerBitmap(R.drawable.fc_location_active, firstLetterOfName);
                icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        } else {
            try {
                // Only overwrite the logged off icon to show idle if it's the same day
                dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date saveDate = dateFormat.parse(locatorEntry.timeStamp + locatorEntry.timeZoneOffset);
                Calendar nowCal = Calendar.getInstance();
                // Both dates are formatted in the device's default time zone, so "same day" means
                // the same local calendar date. A match shows the idle drawable; anything else
                // shows logged off.
                if (dateFormat2.format(saveDate).equals(dateFormat2.format(nowCal.getTime()))) {
                    bitmap = createMarkerBitmap(R.drawable.fc_location_idle, firstLetterOfName);
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                } else {
                    bitmap = createMarkerBitmap(R.drawable.fc_location_logged_off, firstLetterOfName);
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                }
            } catch (Exception e) {
                // If error occurs with time parsing, assume location should be logged off
                bitmap = createMarkerBitmap(R.drawable.fc_location_logged_off, firstLetterOfName);
                icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            }

        }

        return icon;
    }

    private Bitmap createMarkerBitmap(int id, String firstLetterOfName) {
        int textSize = 11;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), id);
        // The decoded resource is copied as mutable ARGB_8888 because a Canvas can draw only into
        // a mutable bitmap.
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        Typeface ridiculousBoldFace = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(ridiculousBoldFace);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is in pixels, so we need to convert dp to px
        paint.setTextSize(dpToPx(context, textSize));

        // Check bounds first to see if we should use smaller text
        Rect bounds = new Rect();
        paint.getTextBounds(firstLetterOfName, 0, firstLetterOfName.length(), bounds);

        Canvas canvas = new Canvas(result);
        // If the letter comes within 4 px of the icon's full width, the text size drops from 11 dp
        // to 7 dp.
        if (bounds.width() >= canvas.getWidth() - 4) {
            textSize = 7;
            paint.setTextSize(dpToPx(context, textSize));
        }

        // x is the centre shifted 2 px left. y subtracts half of descent plus ascent from the
        // centre, and since ascent is negative this centres the glyph's ascent-to-descent box
        // vertically.
        int xPos = (canvas.getWidth() / 2) - 2;
        float yPos = (canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2);    // vertical alignment in center
        canvas.drawText(firstLetterOfName, xPos, (int) yPos, paint);

        return result;
    }

    public int dpToPx(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 2.75 is
        // 30.25, which gives 30.
        return (int) ((float) dp * density + 0.5f);
    }
}
