package com.solnetia.ledcenter3.protocolAndroid;

/*
 *文本对象 
*/

public class TextItem extends WindowItem {

    private String text;

    /**
     * Defaults are an instant effect and centring both ways. The text stays null until set, and
     * textSizeCode and colorCode are inherited fields.
     */
    private int showEffect = ShowEffect.Instant.getEffect();
    /* hAlign
     * 0：左对齐
     * 1：中间对齐
     * 2：右对齐
     */
    private int hAlign = 1;
    
    /* vAlign
     * 0：顶对齐
     * 1：中间对齐
     * 2：底对齐
     */
    private int vAlign = 1;

    /*
     *创建包含空文本
     */
    public TextItem(){}

    /**
     *创建文本
     *
     * @param text 文本
     */
    public TextItem(String text) {
        // The text is stored as given, null included; size and colour keep their inherited values.
        this.text = text;
    }

    /**
     * 创建文本
     *
     * @param text     文本
     * @param textSizeCode  文本字号
     */
    public TextItem(String text,int textSizeCode) {
        this.text = text;
        this.textSizeCode = textSizeCode;
    }

    /**
     * 创建文本
     *
     * @param text     文本
     * @param textSizeCode  文本字号
     * @param colorCode 字体颜色
     */
    public TextItem(String text, int textSizeCode, int colorCode) {
        this.text = text;
        this.textSizeCode = textSizeCode;
        this.colorCode =colorCode;
    }

    /**
     * 获取文本
     *
     * @return 文本
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文本
     *
     * @param text 文本
     */
    public void setText(String text) {
        this.text = text;
    }

    
    public int getShowEffect() {
		return showEffect;
	}

	public void setShowEffect(int showEffect) {
		this.showEffect = showEffect;
	}

	public int gethAlign() {
		return hAlign;
	}

	public void sethAlign(int hAlign) {
		this.hAlign = hAlign;
	}

	public int getvAlign() {
		return vAlign;
	}

	public void setvAlign(int vAlign) {
		this.vAlign = vAlign;
	}

}
