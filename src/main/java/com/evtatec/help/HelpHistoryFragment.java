/*
 * Shows the user's past help questions with their status and answers, as loaded from the server.
 * onCreateView and a swipe refresh both call getHistory after a network check. getHistory posts
 * the user id and passes the reply to parseJSONResponse, which replaces supportItem and sets a new
 * HistoryAdapter when the reply has a success status and at least one entry. Rows show status,
 * dates, question and answer as HTML, and a row tap opens HelpAnswerActivity with the six extras
 * the send screen also uses. All loads share one queue, made on first use and stopped in
 * onDestroy.
 */
package com.evtatec.help;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class HelpHistoryFragment extends Fragment {

    private ListView listView;
    private TextView txtNoItemFound;

    /**
     * The last parsed history. Every reply replaces it, and it can become null after an empty
     * body.
     */
    private HelpItem supportItem = new HelpItem();
    /** One queue for all of this screen's loads, stopped when the screen is destroyed. */
    private RequestQueue requestQueue;

    /**
     * Sets up the ad area the same way as the title screen, but uses the second banner id. Any
     * exception during setup skips the remaining banner steps and leaves the screen without a
     * banner.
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
                adView.setAdUnitId(Constant.bannerIds.getString(1));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                    adView.loadAd(adRequest);

                LinearLayout layout = rootView.findViewById(R.id.adView);
                layout.addView(adView);

                // Keeps the shared flag true while an opened ad is shown and false after it
                // closes, as the title screen does.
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
        View rootView = inflater.inflate(R.layout.fragment_support_history, container, false);

        initAds(rootView);

        txtNoItemFound = rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the progress dialog from getHistory shows
                // the load instead.
                swipeRefreshLayout.setRefreshing(false);

                if (Constant.isNetworkAvailable(getActivity())) {
                    getHistory(DataAPI.API_SUPPORT_HISTORY);
                } else {
                    Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        // The first load runs on every view creation, so the history is fetched again whenever the
        // view is rebuilt.
        if (Constant.isNetworkAvailable(getActivity())) {
            getHistory(DataAPI.API_SUPPORT_HISTORY);
        } else {
            Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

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
     * Caches a history row's views in the row's tag, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private LinearLayout linearLayout;
        private TextView txtQuestion;
        private TextView txtAnswer;
        private TextView txtStatus;
        private TextView txtDate;
    }

    /**
     * Builds a new adapter over the current supportItem entries. It is called only after
     * parseJSONResponse has found entries and a success status.
     */
    private void setAdapter() {
        HistoryAdapter historyAdapter = new HistoryAdapter(supportItem.content);
        listView.setAdapter(historyAdapter);
    }

    /**
     * Each adapter keeps the list it was given, so a later reply that fails the checks leaves the
     * old rows on screen.
     */
    private class HistoryAdapter extends BaseAdapter {

        private ArrayList<HelpItem.Content> dataArrayList;

        HistoryAdapter(ArrayList<HelpItem.Content> dataArrayList) {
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // Typefaces are set only when a row is inflated, since they do not change from item to
            // item.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support_history, viewGroup, false);

                viewHolder.linearLayout = convertView.findViewById(R.id.linearLayout);

                viewHolder.txtQuestion = convertView.findViewById(R.id.txtQuestion);
                viewHolder.txtQuestion.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtAnswer = convertView.findViewById(R.id.txtAnswer);
                viewHolder.txtAnswer.setTypeface(Constant.font, Typeface.NORMAL);

                viewHolder.txtStatus = convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Constant.font, Typeface.NORMAL);

                viewHolder.txtDate = convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Constant.font, Typeface.NORMAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String status, date;

            // Status is compared in lower case against "pending", so "Pending" and "PENDING" both
            // take this branch. Every other value is shown as Solved, with both dates.
            if (dataArrayList.get(position).status.toLowerCase().equals("pending")) {
                status = "Your query is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'><b> Pending</b></font>";
                date = "Query Date <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font>";
                // Answer visibility is set in both branches; without that, a recycled row from a
                // solved item would keep its answer visible for a pending one.
                viewHolder.txtAnswer.setVisibility(View.GONE);
            } else {
                status = "Your query is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleGreen) + "'><b> Solved</b></font>";
                date = "Query Date <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font>" +
                        "<br>Solve Date <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'><b> " + dataArrayList.get(position).answer_date + "</b></font>";
                viewHolder.txtAnswer.setVisibility(View.VISIBLE);
            }

            viewHolder.txtStatus.setText(Constant.fromHtml(status));
            viewHolder.txtDate.setText(Constant.fromHtml(date));

            String question = "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'><b>Question </b></font>" + dataArrayList.get(position).question;
            viewHolder.txtQuestion.setText(Constant.fromHtml(question));

            String answer = "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'><b>Answer </b></font>" + dataArrayList.get(position).answer;
            viewHolder.txtAnswer.setText(Constant.fromHtml(answer));

            // The listener is set on each bind so it reads this row's current position. It passes
            // the entry's fields to HelpAnswerActivity unchanged.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HelpAnswerActivity.class);
                    intent.putExtra("question", dataArrayList.get(position).question);
                    intent.putExtra("ticket_no", dataArrayList.get(position).ticket_no);
                    intent.putExtra("answer", dataArrayList.get(position).answer);
                    intent.putExtra("status", dataArrayList.get(position).status);
                    intent.putExtra("question_date", dataArrayList.get(position).question_date);
                    intent.putExtra("answer_date", dataArrayList.get(position).answer_date);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Parses the reply with Gson and shows either the list or the empty text. The null check comes
     * first, so an empty body cannot fail the later reads. For example, a reply with status
     * "failed" and three entries shows the empty text with no alert. A reply with entries but no
     * status throws inside the condition and lands in the catch, which shows the empty text and
     * the generic alert.
     */
    private void parseJSONResponse(String response) {

        try {
            Gson gson = new Gson();
            supportItem = gson.fromJson(response, HelpItem.class);

            if (supportItem == null || supportItem.content.size() <= 0 || !supportItem.status.equals("success")) {
                txtNoItemFound.setVisibility(View.VISIBLE);
            } else {
                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Posts only the user id as a form body and passes the reply to parseJSONResponse. It uses the
     * same progress dialog, retry policy and error alert as the title screen's requests. An error
     * reply leaves the list and the empty text as they were.
     */
    private void getHistory(String url) {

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
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is made on the first load and reused by refreshes, so onDestroy has one queue
        // to stop.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }
}
