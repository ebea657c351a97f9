/*
 * Fetches a step leaderboard by building a query string from the period type and its first and
 * last day. The reply is parsed into a LeaderboardModel that getResponse returns.
 */
package com.rennetra.api;

import android.content.Context;
import android.net.Uri;

import com.rennetra.model.LeaderboardModel;

/**
 * The step leaderboard of a period, "daily", "weekly" or "monthly", from its first to its last
 * day (yyyy-MM-dd) (requests 59, 60 and 61).
 */
public class LeaderboardDataApi extends APIBaseClass {

    private final String startDate;
    private final String endDate;
    private final String type;
    private LeaderboardModel response;

    public LeaderboardDataApi(Context context, String startDate, String endDate, String type) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
    }

    @Override
    protected String getPath() {
        // Each value is percent-encoded with Uri.encode, so a space or ampersand in it cannot
        // split the query; the parameters always come in the order type, start_date, end_date.
        return "api/wellness/leaderboard?type=" + Uri.encode(type) + "&start_date=" + Uri.encode(startDate)
                + "&end_date=" + Uri.encode(endDate);
    }

    @Override
    protected void parseResponse(String body) {
        response = GSON.fromJson(body, LeaderboardModel.class);
    }

    public LeaderboardModel getResponse() {
        return response;
    }
}
