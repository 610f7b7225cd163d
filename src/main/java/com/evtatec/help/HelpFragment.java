/*
 * Lets the user pick a help title and send a question under it, then opens the answer screen with
 * the server's reply. On view creation, a banner is set up and getSupportTitle posts the user id.
 * Its reply fills supportTitleItem, which showSupportTitle later lists in a dialog. A tap in that
 * list sets strTitle and the title label, and the send button checks title and description before
 * sendDetail posts them. Both requests share one queue, made when first needed and stopped in
 * onDestroy, and each shows a progress dialog until one of its listeners runs.
 */
package com.evtatec.help;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evtatec.Constant;
import com.evtatec.DataAPI;
import com.evtatec.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {

    private EditText etDescription;
    private TextView txtTitle;

    /**
     * Titles from the last parsed reply. It starts empty, so showSupportTitle can show its empty
     * state before any reply arrives.
     */
    private HelpTitleItem supportTitleItem = new HelpTitleItem();
    /**
     * The open title dialog, kept so a list tap can dismiss it. Each showSupportTitle call
     * replaces it.
     */
    private Dialog titleDialog;
    /**
     * The chosen title. An empty value means none is picked, which blocks sending, and it is set
     * back to empty after a successful send.
     */
    private String strTitle = "";
    /** One queue for the title load and the sends, stopped when the screen is destroyed. */
    private RequestQueue requestQueue;

    /**
     * Shows or hides the placeholder image over the ad area by Constant.isAdsClickable. When
     * banner ids are present, it adds a banner using the first id. If any banner step throws, the
     * trace is printed and the steps after it are skipped, so the screen still opens.
     */
    private void initAds(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.imageView);

        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // Consumes clicks on the ad placeholder
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                    adView.loadAd(adRequest);

                LinearLayout layout = rootView.findViewById(R.id.adView);
                layout.addView(adView);

                // Keeps the shared Constant.isClickedOnFullScreen flag true while the ad has
                // opened a full-screen view, and false again once that view closes.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);

        initAds(rootView);

        // The fragment's title label also opens the title picker, and its text shows the current
        // choice.
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSupportTitle(getActivity(), "Select the Title");
            }
        });

        etDescription = rootView.findViewById(R.id.etDescription);
        etDescription.setTypeface(Constant.font);
        // The field is twice the shared text box height in pixels, for example 120 for a size of
        // 60.
        etDescription.getLayoutParams().height = Constant.textBoxSize * 2;
        etDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TextView txtRequest = rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Constant.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: a missing title shows one toast, and an empty description
                // shows another. Only when both pass is the network checked. A description of only
                // spaces does not equal "" and so passes.
                if (TextUtils.isEmpty(strTitle)) {
                    Toast.makeText(getActivity(), "Please select the Title", Toast.LENGTH_SHORT).show();
                } else if (etDescription.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the Description", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constant.isNetworkAvailable(getActivity())) {
                        sendDetail(DataAPI.API_SUPPORT_REQUEST);
                    } else {
                        Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });

        // Keeps the keyboard hidden when the screen opens rather than showing it for the focused
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The title list is requested at once, with no network check, so it is usually loaded
        // before the label is tapped.
        getSupportTitle(DataAPI.API_GET_SUPPORT_TITLE);

        return rootView;
    }

    /** Stops the screen's request queue and its threads; replies still in flight are dropped. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Builds a new dialog on every call from the titles already held in supportTitleItem. It makes
     * no request itself, so before the load finishes, or after it fails, it shows only the empty
     * state. The local txtTitle here is the dialog heading and hides the fragment's label field.
     */
    private void showSupportTitle(Context con, String title) {

        titleDialog = new Dialog(con);
        titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        titleDialog.setContentView(R.layout.dialog_operator);
        titleDialog.setCancelable(true);

        TextView txtNoItemFound = titleDialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No Data Found..!");

        TextView txtTitle = titleDialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtTitle.setText(title);

        ListView listView = titleDialog.findViewById(R.id.listView);

        if (supportTitleItem.content != null && supportTitleItem.content.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);

            // The adapter holds the list object of the current supportTitleItem, so a later parse
            // that replaces supportTitleItem does not change a dialog that is already open.
            SupportTitleAdapter supportTitleAdapter = new SupportTitleAdapter(supportTitleItem.content);
            listView.setAdapter(supportTitleAdapter);
        } else {
            // Shown when no titles are held; the heading is replaced and the empty-state text
            // is made visible.
            txtTitle.setText("Response from the Server");
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        }

        titleDialog.show();
    }

    /**
     * Handles the send reply. On a "success" status, it copies six fields from the content object
     * into extras for HelpAnswerActivity, with the key created going out as question_date. A
     * missing field throws JSONException before the screen is started, and the catch shows the
     * generic error alert instead. Any other status shows the server message as an alert, or
     * nothing when the reply has no message.
     */
    private void parseJSONResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").equals("success")) {

                JSONObject dataObj = jsonObject.getJSONObject("content");

                Intent intent = new Intent(getActivity(), HelpAnswerActivity.class);
                intent.putExtra("question", dataObj.getString("question"));
                intent.putExtra("ticket_no", dataObj.getString("ticket_no"));
                intent.putExtra("answer", dataObj.getString("answer"));
                intent.putExtra("status", dataObj.getString("status"));
                intent.putExtra("question_date", dataObj.getString("created"));
                intent.putExtra("answer_date", dataObj.getString("answer_date"));
                startActivity(intent);
                // The form is reset before the host finishes: the label goes back to its prompt
                // text and strTitle to empty, so no old choice remains.
                etDescription.setText("");
                txtTitle.setText("Select the Title");
                strTitle = "";

                if (jsonObject.has("message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // The hosting activity is finished only after the answer screen has been started.
                getActivity().finish();
            } else {

                if (jsonObject.has("message")) {
                    Constant.showAlertDialog(getActivity(), "Error in Request", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Gson returns null for an empty body, which is kept as an empty title list; that case, like an
     * empty list, shows the internet-error alert. If parsing throws, the assignment never happens and the previous title
     * list is kept.
     */
    private void parseSupportTitleResponse(String response) {
        try {
            Gson gson = new Gson();
            HelpTitleItem parsedItem = gson.fromJson(response, HelpTitleItem.class);
            supportTitleItem = parsedItem == null ? new HelpTitleItem() : parsedItem;

            // An empty list is treated like a failed load and shows the internet-error alert,
            // though the empty item is still kept in supportTitleItem.
            if (supportTitleItem.content.size() == 0) {
                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * Posts the user id as a form body to url and passes the reply text to
     * parseSupportTitleResponse. A translucent progress dialog covers the screen from the call
     * until either listener dismisses it. Constant.isDialogCancelable decides whether the user can
     * cancel it.
     */
    private void getSupportTitle(String url) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseSupportTitleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any Volley error, such as a failed connection or an error status, ends in the
                // generic exception alert and leaves the title list as it was.
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // sendDetail uses the same policy; only the initial timeout differs from Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Whichever request runs first creates the queue, and the other reuses it, so onDestroy
        // has a single queue to stop.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Lists title names in the picker dialog. A tap on a row stores that title and closes the
     * dialog.
     */
    private class SupportTitleAdapter extends BaseAdapter {

        private ArrayList<HelpTitleItem.Content> dataArrayList;

        private class ViewHolder {
            private TextView txtName;
        }

        SupportTitleAdapter(ArrayList<HelpTitleItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A row is inflated only when no recycled view is passed in; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support, viewGroup, false);

                viewHolder.txtName = convertView.findViewById(R.id.txtName);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setTypeface(Constant.font, Typeface.NORMAL);
            viewHolder.txtName.setText(dataArrayList.get(i).name);

            // The click listener is replaced on every bind, because a recycled row would otherwise
            // keep the position of the item it showed before.
            convertView.setOnClickListener(new OnItemClickListener(i));

            return convertView;
        }

        /**
         * Keeps the row position fixed at bind time. On a tap, it writes the fragment's strTitle
         * and label, then dismisses the dialog held in titleDialog.
         */
        private class OnItemClickListener implements View.OnClickListener {

            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {
                strTitle = dataArrayList.get(mPosition).name;
                txtTitle.setText(strTitle);

                titleDialog.dismiss();
            }
        }
    }

    /**
     * Posts the user id, chosen title and description to url and passes the reply to
     * parseJSONResponse. The caller has already checked the title, the description and the
     * network. The progress dialog, retry policy and error alert match getSupportTitle.
     */
    private void sendDetail(String url) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // The title is read from the label, which the list tap sets to the same text as
                // strTitle.
                params.put("title", txtTitle.getText().toString());
                params.put("question", etDescription.getText().toString());
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }
}
