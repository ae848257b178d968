/*
 * Splits a group's members into a list of online IDs and a list of offline IDs.
 */
package com.mivetec.omcs.communicate.common;

import java.util.List;

public class GroupMates {
  /**
   * Both lists are null until set, and the getters return the stored list itself, so callers share
   * it.
   */
  private List<String> onlineMates;
  private List<String> offlineMates;


  public List<String> getOnlineMates() {
    return onlineMates;
  }

  public void setOnlineMates(List<String> onlineMates) {
    this.onlineMates = onlineMates;
  }

  public List<String> getOfflineMates() {
    return offlineMates;
  }

  public void setOfflineMates(List<String> offlineMates) {
    this.offlineMates = offlineMates;
  }

}
