package com.rennetra.model;

import java.util.ArrayList;

/** The leaderboard of one period: its status, the period's step challenge and the ranked rows. */
public class LeaderboardModel {

    private int status;
    private int challenge;
    private ArrayList<LeaderboardRow> data;

    public int getStatus() {
        return status;
    }

    public int getChallenge() {
        return challenge;
    }

    public ArrayList<LeaderboardRow> getData() {
        return data;
    }
}
