/*
 * One ranked row with user id, display name, step count and rank, read only through getters;
 * LeaderboardModel holds the list of these rows.
 */
package com.rennetra.model;

/** One user's place on a leaderboard. */
public class LeaderboardRow {

    private String user_id;
    private String name;
    private int steps;
    private int rank;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public int getSteps() {
        return steps;
    }

    public int getRank() {
        return rank;
    }
}
