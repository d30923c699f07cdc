/*
 * Shared helpers for the browser screen. One builds and shows a message dialog from a custom
 * layout with a single Ok button. The other tests whether a string starts with a literal prefix,
 * optionally ignoring case.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.R;

import java.util.regex.Pattern;

public class DialogHelper {


    public static void showErrorDialog(final Context context, String title, String text, final EditText input){

        LayoutInflater inflater = LayoutInflater.from(context);
        View customDialogView = inflater.inflate(R.layout.wvqwert_custom_dia_qw, null);

        TextView textTitle = customDialogView.findViewById(R.id.cxwbv_cust_title);
        TextView textMsg = customDialogView.findViewById(R.id.cxwbv_cust_text);

        textTitle.setText(title);
        textMsg.setText(text);


        AlertDialog.Builder dBuilder = new AlertDialog.Builder(context).setView(customDialogView);
        DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                dialogInterface.dismiss();
                // Focus goes back to the given field so the user can correct the input at once;
                // callers with no field pass null.
                if (input!=null){
                    input.requestFocus();
                }
            }
        };

        dBuilder.setPositiveButton("Ok",dListener);
        AlertDialog dialog = dBuilder.create();
        dialog.show();
    }

    public static boolean matchesPrefix(String s, String searchStr, boolean ignoreCase) {

        if (s == null){
            return false;
        }


        String pattern = Pattern.quote(searchStr) + ".*";

        if (ignoreCase){
            return s.matches("(?i)".concat(pattern));
        }

        return s.matches(pattern);

    }




}
