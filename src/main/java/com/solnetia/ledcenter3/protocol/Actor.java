package com.solnetia.ledcenter3.protocol;

/**
 * Holds one actor's settings as strings. Every field is optional: null means the key is left out
 * of toString(), so setting a field back to null removes it again.
 */
public class Actor {
  /**
   * 屏体显示内容
   */
  private String ACTTYPE;
  /**
   * 显示模式
   */
  private String SHOWMODE;
  /**
   * 多媒体文件
   */
  private String MEDIA;
  /**
   * 节目创建模式
   */
  private String SHOWTYPE;
  /**
   * 显示速度
   */
  private String SPEED;
  /**
   * 动画停留时间
   */
  private String ACTTIME;
  /**
   * 透明模式
   */
  private String TRANSP;
  /**
   * 多行文本
   */
  private String RICHTXT;
  /**
   * 字体颜色
   */
  private String FNTCOLOR;
  /**
   * 反显
   */
  private String NEGATIVE;
  /**
   * 双字节多媒体文本
   */
  private String VWASTEXT;
  /**
   * 计时/计数模式
   */
  private String TCMODE;
  /**
   * 基准时间
   */
  private String TCBASE;
  /**
   * 计时/计数模板
   */
  private String TCTEXT;
  /**
   * 图文模板
   */
  private String TXT2IMG;
  /**
   * 节目背景颜色
   */
  private String BGCOLOR;
  /**
   * 时间调整
   */
  private String TIMEADJ;

  /**
   * Builds the actor string from all non-null fields.
   *
   * @return the string
   */
  @Override
  public String toString() {
    // Output is "[ACTOR]", then "@!KEY=value" for each non-null field, then "@![/ACTOR]". With
    // ACTTYPE "1" and SPEED "5" set, the result is "[ACTOR]@!ACTTYPE=1@!SPEED=5@![/ACTOR]".
    StringBuilder stringBuilder = new StringBuilder("[ACTOR]");
    // Only null is skipped. An empty string still emits its key, as in "@!MEDIA=". Values are
    // written verbatim, with no escaping.
    if (ACTTYPE != null) {
      stringBuilder.append("@!ACTTYPE=").append(ACTTYPE);
    }
    if (MEDIA != null) {
      stringBuilder.append("@!MEDIA=").append(MEDIA);
    }
    if (SHOWTYPE != null) {
      stringBuilder.append("@!SHOWTYPE=").append(SHOWTYPE);
    }
    if (SPEED != null) {
      stringBuilder.append("@!SPEED=").append(SPEED);
    }
    if (ACTTIME != null) {
      stringBuilder.append("@!ACTTIME=").append(ACTTIME);
    }
    if (TRANSP != null) {
      stringBuilder.append("@!TRANSP=").append(TRANSP);
    }
    if (RICHTXT != null) {
      stringBuilder.append("@!RICHTXT=").append(RICHTXT);
    }
    if (FNTCOLOR != null) {
      stringBuilder.append("@!FNTCOLOR=").append(FNTCOLOR);
    }
    if (NEGATIVE != null) {
      stringBuilder.append("@!NEGATIVE=").append(NEGATIVE);
    }
    if (VWASTEXT != null) {
      stringBuilder.append("@!VWASTEXT=").append(VWASTEXT);
    }
    if (TCMODE != null) {
      stringBuilder.append("@!TCMODE=").append(TCMODE);
    }
    if (TCBASE != null) {
      stringBuilder.append("@!TCBASE=").append(TCBASE);
    }
    if (TCTEXT != null) {
      stringBuilder.append("@!TCTEXT=").append(TCTEXT);
    }
    if (TXT2IMG != null) {
      stringBuilder.append("@!TXT2IMG=").append(TXT2IMG);
    }
    if (BGCOLOR != null) {
      stringBuilder.append("@!BGCOLOR=").append(BGCOLOR);
    }
    if (TIMEADJ != null) {
      stringBuilder.append("@!TIMEADJ=").append(TIMEADJ);
    }
    // SHOWMODE is emitted last, after TIMEADJ, not in declaration order. Moving this block changes
    // the produced text.
    if (SHOWMODE != null) {
      stringBuilder.append("@!SHOWMODE=").append(SHOWMODE);
    }
    // The closing tag carries the same "@!" prefix, so an actor with every field null yields
    // "[ACTOR]@![/ACTOR]".
    stringBuilder.append("@![/ACTOR]");
    return stringBuilder.toString();
  }

  /**
   * Gets the showmode.
   *
   * @return the showmode
   */
  public String getSHOWMODE() {
    return SHOWMODE;
  }

  /**
   * Sets the showmode.
   *
   * @param SHOWMODE the new showmode
   */
  public void setSHOWMODE(String SHOWMODE) {
    this.SHOWMODE = SHOWMODE;
  }

  /**
   * Gets the acttype.
   *
   * @return the acttype
   */
  public String getACTTYPE() {
    return ACTTYPE;
  }

  /**
   * Sets the acttype.
   *
   * @param ACTTYPE the new acttype
   */
  public void setACTTYPE(String ACTTYPE) {
    this.ACTTYPE = ACTTYPE;
  }

  /**
   * Gets the media.
   *
   * @return the media
   */
  public String getMEDIA() {
    return MEDIA;
  }

  /**
   * Sets the media.
   *
   * @param MEDIA the new media
   */
  public void setMEDIA(String MEDIA) {
    this.MEDIA = MEDIA;
  }

  /**
   * Gets the showtype.
   *
   * @return the showtype
   */
  public String getSHOWTYPE() {
    return SHOWTYPE;
  }

  /**
   * Sets the showtype.
   *
   * @param SHOWTYPE the new showtype
   */
  public void setSHOWTYPE(String SHOWTYPE) {
    this.SHOWTYPE = SHOWTYPE;
  }

  /**
   * Gets the speed.
   *
   * @return the speed
   */
  public String getSPEED() {
    return SPEED;
  }

  /**
   * Sets the speed.
   *
   * @param SPEED the new speed
   */
  public void setSPEED(String SPEED) {
    this.SPEED = SPEED;
  }

  /**
   * Gets the acttime.
   *
   * @return the acttime
   */
  public String getACTTIME() {
    return ACTTIME;
  }

  /**
   * Sets the acttime.
   *
   * @param ACTTIME the new acttime
   */
  public void setACTTIME(String ACTTIME) {
    this.ACTTIME = ACTTIME;
  }

  /**
   * Gets the transp.
   *
   * @return the transp
   */
  public String getTRANSP() {
    return TRANSP;
  }

  /**
   * Sets the transp.
   *
   * @param TRANSP the new transp
   */
  public void setTRANSP(String TRANSP) {
    this.TRANSP = TRANSP;
  }

  /**
   * Gets the richtxt.
   *
   * @return the richtxt
   */
  public String getRICHTXT() {
    return RICHTXT;
  }

  /**
   * Sets the richtxt.
   *
   * @param RICHTXT the new richtxt
   */
  public void setRICHTXT(String RICHTXT) {
    this.RICHTXT = RICHTXT;
  }

  /**
   * Gets the fntcolor.
   *
   * @return the fntcolor
   */
  public String getFNTCOLOR() {
    return FNTCOLOR;
  }

  /**
   * Sets the fntcolor.
   *
   * @param FNTCOLOR the new fntcolor
   */
  public void setFNTCOLOR(String FNTCOLOR) {
    this.FNTCOLOR = FNTCOLOR;
  }

  /**
   * Gets the negative.
   *
   * @return the negative
   */
  public String getNEGATIVE() {
    return NEGATIVE;
  }

  /**
   * Sets the negative.
   *
   * @param NEGATIVE the new negative
   */
  public void setNEGATIVE(String NEGATIVE) {
    this.NEGATIVE = NEGATIVE;
  }

  /**
   * Gets the vwastext.
   *
   * @return the vwastext
   */
  public String getVWASTEXT() {
    return VWASTEXT;
  }

  /**
   * Sets the vwastext.
   *
   * @param VWASTEXT the new vwastext
   */
  public void setVWASTEXT(String VWASTEXT) {
    this.VWASTEXT = VWASTEXT;
  }

  /**
   * Gets the tcmode.
   *
   * @return the tcmode
   */
  public String getTCMODE() {
    return TCMODE;
  }

  /**
   * Sets the tcmode.
   *
   * @param TCMODE the new tcmode
   */
  public void setTCMODE(String TCMODE) {
    this.TCMODE = TCMODE;
  }

  /**
   * Gets the tcbase.
   *
   * @return the tcbase
   */
  public String getTCBASE() {
    return TCBASE;
  }

  /**
   * Sets the tcbase.
   *
   * @param TCBASE the new tcbase
   */
  public void setTCBASE(String TCBASE) {
    this.TCBASE = TCBASE;
  }

  /**
   * Gets the tctext.
   *
   * @return the tctext
   */
  public String getTCTEXT() {
    return TCTEXT;
  }

  /**
   * Sets the tctext.
   *
   * @param TCTEXT the new tctext
   */
  public void setTCTEXT(String TCTEXT) {
    this.TCTEXT = TCTEXT;
  }

  /**
   * Gets the txt 2 img.
   *
   * @return the txt 2 img
   */
  public String getTXT2IMG() {
    return TXT2IMG;
  }

  /**
   * Sets the txt 2 img.
   *
   * @param TXT2IMG the new txt 2 img
   */
  public void setTXT2IMG(String TXT2IMG) {
    this.TXT2IMG = TXT2IMG;
  }

  /**
   * Gets the bgcolor.
   *
   * @return the bgcolor
   */
  public String getBGCOLOR() {
    return BGCOLOR;
  }

  /**
   * Sets the bgcolor.
   *
   * @param BGCOLOR the new bgcolor
   */
  public void setBGCOLOR(String BGCOLOR) {
    this.BGCOLOR = BGCOLOR;
  }

  /**
   * Gets the timeadj.
   *
   * @return the timeadj
   */
  public String getTIMEADJ() {
    return TIMEADJ;
  }

  /**
   * Sets the timeadj.
   *
   * @param TIMEADJ the new timeadj
   */
  public void setTIMEADJ(String TIMEADJ) {
    this.TIMEADJ = TIMEADJ;
  }
}
