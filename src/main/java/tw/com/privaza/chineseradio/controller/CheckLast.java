/*
 * Mutable container for station and favorite channel lists, a list of program strings, and
 * last-update strings for stations and for favorites. Nothing is initialized, so each getter
 * returns null until its setter runs. The setters store the caller's list reference itself, so
 * later changes the caller makes to that list show through here.
 */
package tw.com.privaza.chineseradio.controller;

import java.util.ArrayList;

public class CheckLast {

  private ArrayList<RadioChannel> stations;
  private ArrayList<FavoriteChannel> favorites;
  private ArrayList<String> programs;
  private String stationLastUpdate;
  private String favoriteLastUpdate;

  @Override
  public String toString() {
    // Each list is embedded through its own toString, so every element of all three lists is
    // printed and the text can grow long.
    return "CheckLast{" +
            "stations=" + stations +
            ", favorites=" + favorites +
            ", programs=" + programs +
            ", stationLastUpdate='" + stationLastUpdate + '\'' +
            ", favoriteLastUpdate='" + favoriteLastUpdate + '\'' +
            '}';
  }

  public ArrayList<RadioChannel> getStations() {
    return stations;
  }

  public void setStations(ArrayList<RadioChannel> stations) {
    this.stations = stations;
  }

  public ArrayList<FavoriteChannel> getFavorites() {
    return favorites;
  }

  public void setFavorites(ArrayList<FavoriteChannel> favorites) {
    this.favorites = favorites;
  }

  public ArrayList<String> getPrograms() {
    return programs;
  }

  public void setPrograms(ArrayList<String> programs) {
    this.programs = programs;
  }

  public String getStationLastUpdate() {
    return stationLastUpdate;
  }

  public void setStationLastUpdate(String stationLastUpdate) {
    this.stationLastUpdate = stationLastUpdate;
  }

  public String getFavoriteLastUpdate() {
    return favoriteLastUpdate;
  }

  public void setFavoriteLastUpdate(String favoriteLastUpdate) {
    this.favoriteLastUpdate = favoriteLastUpdate;
  }
}
