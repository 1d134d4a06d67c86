/*
 * Serializable holder for a comment request: the body text, extra text and login sign come from
 * the constructor, alongside a flag and a source and a target, each set as an id and kind pair.
 */
package com.dalvotix.client.play;

import java.io.Serializable;

public class CommentParams implements Serializable {

  private int flag;

  /**
   * The source id starts as "0" and its kind as null until setSource is called; the other strings
   * start empty.
   */
  private String sourceId = "0";
  private String sourceKind;

  private String targetId = "";
  private String targetKind = "";

  private String bodyText = "";
  private String extraText = "";

  private String signText = "";
  
  public CommentParams(String bodyText, String extraText, String loginSign){
    setBodyText(bodyText);
    setExtraText(extraText);
    setSignText(loginSign);
  }

  public int getFlag() {
    return flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public String getSourceKind() {
    return sourceKind;
  }

  public String getSourceId() {
    return sourceId;
  }

  /**
   * The source id and kind are always replaced together.
   */
  public void setSource(String sourceId, String sourceKind) {
    this.sourceId = sourceId;
    this.sourceKind = sourceKind;
  }

  public String getTargetId() {
    return targetId;
  }

  public String getTargetKind() {
    return targetKind;
  }

  /**
   * The target id and kind are likewise set as a pair.
   */
  public void setTarget(String targetId, String targetKind) {
    this.targetId = targetId;
    this.targetKind = targetKind;
  }

  public String getBodyText() {
    return bodyText;
  }

  public void setBodyText(String bodyText) {
    this.bodyText = bodyText;
  }

  public String getExtraText() {
    return extraText;
  }

  public void setExtraText(String extraText) {
    this.extraText = extraText;
  }

  public String getSignText() {
    return signText;
  }

  public void setSignText(String signText) {
    this.signText = signText;
  }

}
