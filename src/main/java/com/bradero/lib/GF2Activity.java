/*
 * Turns handler messages about a download into UI. It shows a spinner while connecting, a
 * horizontal progress dialog with a confirmed Cancel button, and error or canceled dialogs whose
 * Quit button calls terminateProcess. Completion dismisses the dialog, redraws the GL view and
 * sets downloadingDone. A single ProgressDialog is held in progressDialog, and each case dismisses
 * the current one before building the next. Codes not handled here go to the base class, and
 * getFileSize reports failures by posting MESSAGE_ENCOUNTERED_ERROR to the same handler.
 */
package com.bradero.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.net.URL;
import java.net.URLConnection;

@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class GF2Activity extends GF2BaseActivity {

  // Download-flow codes read in message.what; any code not listed in the switch falls through to
  // super.handleMessage.
  public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
  public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
  public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
  public static final int MESSAGE_DOWNLOAD_CANCELED = 1004;
  public static final int MESSAGE_CONNECTING_STARTED = 1005;
  public static final int MESSAGE_ENCOUNTERED_ERROR = 1006;

  // Each of these is passed unchanged to showYesNoMessage.
  public static final int HANDLER_SHOW_NO_CONNECTION = 1008;
  public static final int HANDLER_SHOW_NO_WIFI = 1009;
  public static final int HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE = 1010;
  public static final int HANDLER_SHOW_NOT_MOUNTED = 1011;

  protected String base64EncodedPublicKey;

  // Created by the first getFileSize call and then kept; later calls read the length from this
  // same connection.
  private URLConnection m_Connection = null;
  protected String m_Url = null;

  protected Integer m_ObtainUrlState = 0;
  // The one dialog on screen, or null when none is. dismissCurrentProgressDialog clears it, and
  // the cancel confirmation checks it before reshowing.
  protected ProgressDialog progressDialog = null;

  protected GF2Activity() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected boolean gameCircleIsInitialized() {
    // Both game-circle checks report false, and the sign-in and sign-out hooks below do nothing.
    return false;
  }

  @Override
  protected boolean gameCircleIsConnected() {
    return false;
  }

  @Override
  protected void postStartSignIn() {
  }

  @Override
  protected void postStartSignOut() {
  }

  @Override
  protected void handleMessage(Message message) {
    Log.d(TAG, "handleMessage - " + message.toString());
    switch (message.what) {
    case MESSAGE_ENCOUNTERED_ERROR:
      // Tell the user that there was an error
      if (message.obj != null && message.obj instanceof String) {
        String errorMessage = (String) message.obj;

        displayMessage(errorMessage);

        // A fresh dialog, as buttons set on a dialog already shown do not appear.
        dismissCurrentProgressDialog();
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the Quit button, which ends the process, is the only way out.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.text_error));
        progressDialog.setMessage(errorMessage);
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            getString(R.string.text_quit), new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                terminateProcess();
              }
            });
        progressDialog.show();
      }
      break;
    case MESSAGE_DOWNLOAD_STARTED:
      if (message.obj != null && message.obj instanceof String) {
        // arg1 becomes the bar's maximum, and obj is appended after the localized prefix and a
        // space.
        int totalSize = message.arg1;
        String prependedString = (String) message.obj;

        String title = getString(R.string.progress_dialog_title_downloading);
        String dialogMessage = getString(R.string.progress_dialog_message_prefix_downloading) + " "
            + prependedString;

        dismissCurrentProgressDialog();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(dialogMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // Nothing in this class advances the bar: MESSAGE_UPDATE_PROGRESS_BAR is consumed without
        // effect.
        progressDialog.setMax(totalSize);
        progressDialog.setCancelable(false); // cancel with button only

        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            getString(R.string.text_cancel), new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Ask for confirmation before quitting
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      terminateProcess();
                      break;
                    case DialogInterface.BUTTON_NEGATIVE:
                      dialog.dismiss();
                      // Choosing no reshows the progress dialog, which the button press closed,
                      // unless the download ended meanwhile.
                      if (progressDialog != null) {
                        progressDialog.show();
                      }
                      break;
                    }
                  }
                };

                // Yes ends the process; No closes this prompt and brings the progress dialog back.
                AlertDialog.Builder builder = new AlertDialog.Builder(GF2Activity.this);
                builder
                    .setMessage(getString(R.string.text_are_you_sure))
                    .setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.text_no), dialogClickListener);
                builder.show();

              }
            });
        progressDialog.show();
      }

      break;
    case MESSAGE_DOWNLOAD_COMPLETE:
      dismissCurrentProgressDialog();
      // The GL view is redrawn, and downloadingDone, a base-class field, marks the download as
      // finished.
      GF2GLSurfaceView.mainView.invalidate();
      downloadingDone = true;
      break;
    case MESSAGE_UPDATE_PROGRESS_BAR:
      // Consumed here so that it never reaches super.handleMessage.
      break;
    case MESSAGE_CONNECTING_STARTED:
      // Tell the user we are connecting to the server
      if (message.obj != null && message.obj instanceof String) {
        String url = (String) message.obj;
        String urlSummary = "";

        // Only URLs longer than 16 characters are cut, to their first 15 plus "...": a
        // 20-character URL shows 18 characters, while a 16-character one is shown whole.
        if (url.length() > 16) {
          urlSummary = url.substring(0, 15) + "...";
        } else {
          urlSummary = url;
        }

        String title = getString(R.string.progress_dialog_title_connecting);
        String dialogMessage = getString(R.string.progress_dialog_message_prefix_connecting) + " "
            + urlSummary;

        dismissCurrentProgressDialog();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(dialogMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
      }
      break;
    case MESSAGE_DOWNLOAD_CANCELED:
      // Show message that the download was cancelled and quit
      displayMessage(getString(R.string.user_message_download_canceled));

      // Like the error case, a fresh dialog carries the Quit button.
      dismissCurrentProgressDialog();
      progressDialog = new ProgressDialog(this);
      progressDialog.setCancelable(false);
      progressDialog.setTitle(getString(R.string.text_canceled));
      progressDialog.setMessage(getString(R.string.user_message_download_canceled));
      progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
          getString(R.string.text_quit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              terminateProcess();
            }
          });
      progressDialog.show();
      break;
    case HANDLER_SHOW_NO_CONNECTION:
      showYesNoMessage(HANDLER_SHOW_NO_CONNECTION);
      break;
    case HANDLER_SHOW_NO_WIFI:
      showYesNoMessage(HANDLER_SHOW_NO_WIFI);
      break;
    case HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE:
      showYesNoMessage(HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE);
      break;
    case HANDLER_SHOW_NOT_MOUNTED:
      showYesNoMessage(HANDLER_SHOW_NOT_MOUNTED);
      break;
    default:
      // Codes unknown to this class are handled by GF2BaseActivity.
      super.handleMessage(message);
      break;
    }
  }

  // Returns the Content-Length header, which getContentLength gives as -1 when unknown. A
  // malformed url or a failing openConnection posts the general error message to the handler and
  // returns 0, so 0 may also mean failure.
  private long getFileSize(String url) {
    long size = 0;
    try {
      if (m_Connection == null) {
        m_Connection = new URL(url).openConnection();
        m_Connection.setUseCaches(false);
      }
      size = m_Connection.getContentLength();

    } catch (Exception e) {
      String message = getString(R.string.error_message_general);
      Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, message);
      handler.sendMessage(m);
      return 0;
    }

    return size;
  }

  private void dismissCurrentProgressDialog() {
    if (progressDialog != null) {
      // Hidden and dismissed, then the field is nulled, so later null checks see that no dialog is
      // showing.
      progressDialog.hide();
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  private void displayMessage(String string) {
    if (string != null) {
      // A null string shows nothing; the toast uses mainActivity.get() as its context.
      Toast toast = Toast.makeText(mainActivity.get(), string, Toast.LENGTH_SHORT);
      toast.show();
    }
  }
}
