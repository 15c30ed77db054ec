/*
 * Static helpers for the app's views: one downloads an image over HTTP into a Drawable, and two
 * clip a bitmap to rounded corners, where the Drawable form unwraps, delegates to the Bitmap form
 * and rewraps. Others open the system share chooser, draw grey text on a Canvas, and turn a count
 * of hundredths of a second into a compact d/h/m/s string. The methods share no state, and none of
 * them reads or writes the public buffer field.
 */
package com.garnofen.quelman2.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils {

    //**********************************************************************************************
    // VARIABLES PUBLIQUES ESTATIQUES
    //**********************************************************************************************

    static public Object buffer = null;

    //**********************************************************************************************
    // METODES PUBLICS ESTATICS
    //**********************************************************************************************

    static public Drawable getHttpImage(String requestUrl, String urlString, ErrorEx error) {

        // Variables
        HttpURLConnection conn = null;
        InputStream data = null;
        Drawable drawable = null;

        // Obrir connexió
        conn = HttpUtils.requestUrlConnection(requestUrl, 0, null, null, null, 5000, error);
        // Each step runs only while error.getError() is still null, so the first failure recorded
        // by HttpUtils or by the decode skips the rest and the method returns null; callers learn
        // what went wrong from error, not from an exception.
        if (error.getError() == null) {

            // Obtenir stream
            data = HttpUtils.getInputStream(conn, requestUrl, error);
            if (data != null && error.getError() == null) {

                // Llegir imatge
                try {drawable = Drawable.createFromStream(data, urlString);} catch (OutOfMemoryError ex) {error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());} catch (Exception ex) {error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());}
            }
        }

        // Desconnectar
        conn.disconnect();

        // Result
        return drawable;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size whose corners outside a 12-pixel radius are
     * fully transparent; the input is only read, and a null input gives null.
     */
    static public Bitmap arrodonirMarc(Bitmap bitmap) {

        // Variables
        Bitmap result = null;

        // Crea el bitmap self final
        if (bitmap != null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result != null) {

                // Generar el marc arrodonit
                final Canvas canvas = new Canvas(result);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = 12;
                paint.setAntiAlias(true);
                // The new bitmap is cleared to transparent, then an opaque rounded rectangle is
                // painted as a mask; its grey colour never shows, only its alpha matters.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xFF424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                // SRC_IN keeps source pixels only where the destination is already opaque, so the
                // image survives inside the rounded rectangle; this must follow drawRoundRect, and
                // using the same rect for source and destination means no scaling.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }
        }

        // Result
        return result;
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws ClassCastException; when the bitmap
     * or the rounded copy is null, the original drawable is returned unchanged.
     */
    static public Drawable arrodonirMarc(Context context, Drawable drawable) {

        // Variables
        Bitmap bitmap = null;

        // Si ha llegit l'imatge
        if (drawable != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap = arrodonirMarc(bitmap);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }

        // Result
        return drawable;
    }

    static public void shareToSocialApps(Context context, String subject, String text) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent, "Compartir"));
    }

    /**
     * x is the anchor for the given alignment and y is the text baseline; a new opaque light-grey
     * Paint is built on each call.
     */
    static public void drawText(String text, float x, float y, int size, Canvas canvas, Paint.Align align) {

        // Tamanys i estils de les lletres
        final Paint textPaint = new Paint();
        textPaint.setARGB(0xFF, 0xC8, 0xC8, 0xC8);
        textPaint.setTextAlign(align);
        textPaint.setTextSize(size);

        // Pintar les lletres
        canvas.drawText(text, x, y, textPaint);
    }
    /**
     * Example: 372545 gives 3725 whole seconds and a remainder of 45, then 62 minutes and 5
     * seconds, then 1 hour and 2 minutes, so the result is "1h 2m 5s", followed, when ferDecimes
     * is set, by a space, the remainder formatted by NumberToString with 2, and a double quote.
     */
    static public String tempsAsString(int decimes, boolean ferDecimes) {

        // Variables
        int segons = decimes / 100;
        int minuts = 0;
        int hores = 0;
        int dies = 0;
        String textDies;
        String textHores;
        String textMinuts;
        String textSegons;
        String textDecimes;
        String text;

        // Si ha superat els 60 segons
        decimes = decimes - (segons * 100);
        if (segons >= 60) {
            minuts = segons / 60;
            segons = segons - (minuts * 60);
        }

        // Si ha superat els 60 minuts
        if (minuts >= 60) {
            hores = minuts / 60;
            minuts = minuts - (hores * 60);
        }

        // Si ha superat les 24 hores
        if (hores >= 24) {
            dies = hores / 24;
            hores = hores - (dies * 24);
        }

        // Obtenir cadenes
        textDies = NumberToString.toString(dies);
        textHores = NumberToString.toString(hores);
        textMinuts = NumberToString.toString(minuts);
        textSegons = NumberToString.toString(segons);
        textDecimes = NumberToString.toString(decimes, 2);

        // Text
        if (dies > 0) {
            text = textDies + "d " + textHores + "h " + textMinuts + "m " + textSegons + "s";
        }
        else if (hores > 0) {
            text = textHores + "h " + textMinuts + "m " + textSegons + "s";
        }
        else if (minuts > 0) {
            text =  textMinuts + "m " + textSegons + "s";
        }
        else {
            text = textSegons + "s";
        }

        // Si vol decimes
        if (ferDecimes) text += " " + textDecimes + "\"";

        // Result
        return text;
    }
}
