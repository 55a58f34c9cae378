package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Classname StringUtil
 * @Description 字符串类
 */
class StringUtil {
 
    /**
     * 将字符串转成多张显示的Image，会自动分页，横向超过区域自动换行
     * @param content 显示的文本内容
     * @param areaWidth 区域宽度
     * @param areaHeight 区域高度
     * @param moveMethod 运动模式
     * @param textRGBValue 字体颜色
     * @param renderingFont 字号
     * @param fontName 字体名，仅支持系统自带字体
     * @param vAlign 纵向对齐
     * @param hAlign 横向对齐
     * @param verticalDistance 两行之间的间距
     * @return BufferedImage的集合
     */
    public static List<BufferedImage> getTextToImage(String content,
            int areaWidth, int areaHeight, int moveMethod, int textRGBValue,
            int renderingFont, String fontName, int vAlign,int hAlign,int verticalDistance) {
    	
    	List<BufferedImage> imagelist = new ArrayList<BufferedImage>();
 
    	// When set, the text is laid out as one line per row: left-aligned, vertically centred,
    	// with no spacing, and a newline does not break the line.
    	boolean medialayout = false;
    	//运动模式为12~15时按左对齐、垂直居中排版，不处理换行符，行距为0
    	if(moveMethod == 12 || 
				moveMethod == 13 ||
				moveMethod == 14 ||
				moveMethod == 15)
    	{
    		medialayout = true;
    	}

        // xlist and ylist hold one entry per row, in the same order, and the drawing pass steps
        // through both with rowIndex.
        List<Integer> xlist = new ArrayList<Integer>();  //每行的宽度
        List<Integer> ylist = new ArrayList<Integer>();  //每行的高度
 
        // Holds one content height per page, which the drawing pass reads by page index xh to
        // centre or bottom-align each page.
        List<Integer> lastpageHeight = new ArrayList<Integer>(); //每页内容的高度
 
        boolean islinefeed = false; //是否要需要换行

        hAlign = medialayout ? 0 : (hAlign);
        vAlign = medialayout ? 1 : (vAlign);
        verticalDistance = (medialayout ? 0 : (verticalDistance));

        // starty is the top of the next line on the current page, so starty equal to
        // verticalDistance means the layout is at the top of a page.
        int starty = verticalDistance;

        char[] textData = content.toCharArray();
        int wlen = 0; //计算出的行宽度
	
	    //仅用于获取FontMetrics，不输出位图
	    BufferedImage pageImg = new BufferedImage(areaWidth, areaHeight,
	            BufferedImage.TYPE_INT_BGR);
	    Graphics pageImgg = pageImg.getGraphics();
        Font font = new Font(fontName, Font.PLAIN, renderingFont);

        pageImgg.setFont(font);
 
        FontMetrics fm = pageImgg.getFontMetrics();
 
        //1.确定换行
        for(int i = 0;i < textData.length;i++)
        {
            char c = textData[i];
	
	        String chars = String.valueOf(c);
	        
	        // A newline closes the current line with width wlen and starts a new page if one more
	        // line would overflow. Example: areaHeight 32, font 16, spacing 0: starty goes 0 to 16
	        // and 16+16 is not over 32, so the page continues; the next newline makes starty 32,
	        // 48 is over 32, so page height 32 is recorded and starty resets.
	        if (chars.equals("\n") && !medialayout) { //中间有换行
	        	xlist.add(Integer.valueOf(wlen)); //此行的长度
			   
	        	ylist.add(Integer.valueOf(renderingFont));
			   
	        	starty += renderingFont + verticalDistance;//换行
	        	if((starty + renderingFont+ verticalDistance) > areaHeight)
	        	{
	        		lastpageHeight.add(areaHeight);
	        		starty = verticalDistance;
	        	}
	        	
	        	wlen = 0;
	        } else{
	        	 // If the character does not fit, the line is closed. A lone character wider than
	        	 // the area records areaWidth; otherwise wlen is recorded and the new line starts
	        	 // with this character's width. Example: areaWidth 64, wlen 60, char 8: twidth is
	        	 // 68, so 60 is recorded and wlen becomes 8.
	        	 int chwidth = fm.charWidth(c);
	        	 int twidth = wlen + chwidth;//算法是以区域进行换行
	        	 
	        	 int width = areaWidth - twidth - 0;
	        	 islinefeed = false;
	        	 if (width < 0) { //阵行放不下
	        		 if (wlen == 0) {
			            xlist.add(Integer.valueOf(areaWidth)); //此行的长度
			         } else {
			            xlist.add(Integer.valueOf(wlen)); //此行的长度
			            wlen = twidth - wlen; //余下的宽度
			         }
	        		 
	        		 islinefeed = true;
			            
			         // In this layout every wrapped row records a page of its own, with its height
			         // capped at areaHeight.
			         if(medialayout){
			        	 if(areaHeight < renderingFont){
			            	ylist.add(Integer.valueOf(areaHeight));
			            	lastpageHeight.add(Integer.valueOf(areaHeight));
			            }
			            else{
			            	ylist.add(Integer.valueOf(renderingFont));
			            	lastpageHeight.add(Integer.valueOf(renderingFont));
			            }
			         }
			         else{
						 // Below the top of the page the row height is recorded, and the page is
						 // closed at starty once another line would not fit.
						 if (starty != verticalDistance){  
							ylist.add(Integer.valueOf(renderingFont)); 
				        	
							if((starty + renderingFont + verticalDistance) > areaHeight)
				        	{
				        		lastpageHeight.add(Integer.valueOf(starty));
				        		starty = verticalDistance;
				        	}
							else
							{
								starty += renderingFont + verticalDistance;//换行
							}
						 }else{
							 // At the top of the page a font taller than the area gets its row and
							 // page heights clipped to areaHeight.
							 if(areaHeight < renderingFont){
						        ylist.add(Integer.valueOf(areaHeight));
						        lastpageHeight.add(Integer.valueOf(areaHeight));
						     }
						     else{
						        ylist.add(Integer.valueOf(renderingFont));
						        starty += renderingFont + verticalDistance;//换行
			         	     }
						 } 
	        	     }
	        	 }
	
	        		// Without a wrap the character extends the current line.
	        		if(!islinefeed)
	        		{
	        			wlen = twidth; //宽度是上一个字符的长度+此字符的长度
	        		}
	        }
 
	        // After each character, a page that is not at its top is closed as soon as one more
	        // line would overflow it.
	        if((starty != verticalDistance))
	        if((starty + renderingFont+ verticalDistance) > areaHeight)
	        {
	        	lastpageHeight.add(Integer.valueOf(starty));
	        	starty = verticalDistance;
	        }
        }
 
        // Flushes the last partial line and its page height. That height is capped at areaHeight,
        // or is starty plus one line when that fits.
        if (wlen != 0)
        {
        	xlist.add(Integer.valueOf(wlen));
	  
			if (starty == verticalDistance)
			{
				if(areaHeight < renderingFont)
				{
					ylist.add(Integer.valueOf(areaHeight));
					lastpageHeight.add(Integer.valueOf(areaHeight));
				}
				else
				{
					ylist.add(Integer.valueOf(renderingFont));
					lastpageHeight.add(Integer.valueOf(renderingFont));
				}
			}
			else
			{
				ylist.add(Integer.valueOf(renderingFont));
				
	            if ((starty + renderingFont) + verticalDistance > areaHeight)
	            	lastpageHeight.add(Integer.valueOf(areaHeight));
	            else {
	            	lastpageHeight.add(Integer.valueOf(starty + renderingFont));
	            }
			}
        }
        else if(areaHeight > (starty + renderingFont + verticalDistance))
        {
        	// With no partial line left, a final page height is added only while another line
        	// would still fit.
        	lastpageHeight.add(Integer.valueOf(starty));
        }
 
        // rowIndex walks xlist/ylist, xh walks lastpageHeight, and yw is the starting y of the
        // first page.
        int rowIndex = 0;
        
        int xh = 0;
 
        int x = 0,y = 0;
        int yw = 0; //首页起始的Y坐标
 
        BufferedImage img = null;
        
        Graphics g = null;
        boolean isNewPage = true;
        
 
        for(int i = 0;i < textData.length; i++)
        {
        	// Pages are created lazily, so empty content never creates a page and the method
        	// returns an empty list.
        	if(isNewPage)
        	{
	        	img = new BufferedImage(areaWidth, areaHeight,
	                    BufferedImage.TYPE_INT_RGB);
	            g = img.getGraphics();
	            g.setClip(0, 0, areaWidth, areaHeight);
	            g.setColor(Color.black);
	            g.fillRect(0, 0, areaWidth, areaHeight);
	            g.setColor(new Color(textRGBValue));
	            g.setFont(new Font(fontName, Font.PLAIN, renderingFont));
	            
	            x = calculateX(hAlign, areaWidth,  xlist.get(rowIndex));
	            yw = calculateY(vAlign, areaHeight, lastpageHeight.get(xh));
	            y = yw;
 
	            isNewPage = false;
        	}
        	
	        char c = textData[i];
	        String chars = String.valueOf(c);
	        
	        FontMetrics tfm = pageImgg.getFontMetrics();
	        // Derives the baseline shift added to each y: (ascent - descent)/2 + (maxAscent -
	        // maxDescent)/2. Example: ascent 14, descent 3, maxAscent 15, maxDescent 4 gives 5 + 5
	        // = 10.
	        int fontsize    = (Math.abs(tfm.getAscent()) - tfm.getDescent()) / 2;
	        int maxDescent  = (tfm.getMaxAscent() - tfm.getMaxDescent()) / 2;
	 
	        int offset = maxDescent + fontsize;
	        
	        int nextx; //下一个字符的X坐标
	        
	        // A newline moves to the next row, below the previous row's height plus spacing. When
	        // there are no rows left, drawing stops.
	        if (chars.equals("\n") && !medialayout)
	        {
	        	//中间有换行
	        	starty = ylist.get(rowIndex);
	        	rowIndex ++;
	        	if(rowIndex >= xlist.size()){
	        		break;
	        	}
		    	nextx = calculateX(hAlign, areaWidth,  xlist.get(rowIndex));
		    	y += starty + verticalDistance;
		    	
	        	//断页或分页
		    	if((lastpageHeight.get(xh) - (y + ylist.get(rowIndex) + verticalDistance  - yw)) < 0)
	    		{
	    			xh++;
	    			
	    			y = calculateY(vAlign, areaHeight,  lastpageHeight.get(xh));
		    		
	    			// 释放并保存当前页
	    			g.dispose();
	    			imagelist.add(img); 
	    			img = new BufferedImage(areaWidth, areaHeight, BufferedImage.TYPE_INT_RGB);
	    			g = img.getGraphics();
	    			g.setClip(0, 0, areaWidth, areaHeight);  
	    			g.setColor(Color.black);  
	    			g.fillRect(0, 0, areaWidth, areaHeight);
	    			g.setColor(new Color(textRGBValue));
	    			g.setFont( new Font(fontName, Font.PLAIN, renderingFont));
	    		}
	        }
	        else{
	        	
	        	// In the single-line layout a newline is drawn as four spaces, while x still
	        	// advances by the width of the newline character itself.
	        	if(chars.equals("\n")){
	        		chars = "    ";
	        	}
	        	
	            nextx = x + fm.charWidth(c);
	            
	            // Wraps at the same point as the measuring pass, so rowIndex stays in step with
	            // the rows recorded there.
	            if (areaWidth - nextx < 0) {
	            	
	                starty = ylist.get(rowIndex);
	            	rowIndex ++;
	            	
	            	// When the recorded rows are used up, the character is drawn at x 0 and the
	            	// rest of the text is not drawn.
	            	if(rowIndex >= xlist.size()){
		            	g.drawString(chars, 0, y + offset);
		            	break;
	            	}
		    		int linex = calculateX(hAlign, areaWidth,  xlist.get(rowIndex));
		    		
		    		y += starty + verticalDistance;
		    		
		    		// In normal layout, when the new row still fits on the page, the character is
		    		// drawn at the start of that row.
		    		if(!medialayout && (lastpageHeight.get(xh) - (y + ylist.get(rowIndex) + verticalDistance  - yw)) >= 0)
		    		{
		    			if(x == 0){
		    				g.drawString(chars, x, offset);
		    			}
		    			else{
		    				g.drawString(chars, linex, y + offset);
		    			}
		    		}
		    		else if(x == 0){
		    			g.drawString(chars, x, offset);
		    			g.dispose();
		    			imagelist.add(img);
		    			
		    			xh++;
		    			
		    			img = new BufferedImage(areaWidth, areaHeight,
		                        BufferedImage.TYPE_INT_RGB);
		                g = img.getGraphics();
		                g.setClip(0, 0, areaWidth, areaHeight);
		                g.setColor(Color.black);
		                g.fillRect(0, 0, areaWidth, areaHeight);
		                g.setColor(new Color(textRGBValue));
		                g.setFont(new Font(fontName, Font.PLAIN, renderingFont));
		    		}
		    		else
		    		{
		    			g.dispose();
		    			imagelist.add(img);
		    			
		    			xh++;
		    			y = calculateY(vAlign, areaHeight,  lastpageHeight.get(xh));
		    			
		    			img = new BufferedImage(areaWidth, areaHeight,
		                        BufferedImage.TYPE_INT_RGB);
		                g = img.getGraphics();
		                g.setClip(0, 0, areaWidth, areaHeight);
		                g.setColor(Color.black);
		                g.fillRect(0, 0, areaWidth, areaHeight);
		                g.setColor(new Color(textRGBValue));
		                g.setFont(new Font(fontName, Font.PLAIN, renderingFont));
		    			
		    			g.drawString(chars, linex, y + offset);
		    		}
		    		
		    		// nextx - x is this character's width, so the next character follows it on the
		    		// new row.
		    		nextx = linex + (nextx - x);
	            } else {
	            	g.drawString(chars, x, y + offset);
	            }
	         }
	        
	        x = nextx;
 
        }
       
        // 释放并保存当前页
        if (img != null) {     
			g.dispose();
			imagelist.add(img);
        }  
	
        return imagelist;
    }
    
    /**
     * 区域内的X坐标
     * @param hAlign 对齐方式,0：左对齐，1：中间对齐，2：右对齐
     * @param areaWidth 区域宽
     * @param contentWidth 内容宽
     * @return X坐标
     */
    private static int calculateX (int hAlign, int areaWidth, int contentWidth){
    	// Unknown hAlign values fall back to 0. Example: areaWidth 64, contentWidth 40, hAlign 1
    	// gives 12; content wider than the area gives a negative x.
    	int x = 0;
    	switch (hAlign)
    	{
            case 0:
            	x = 0;
            	break;
            case 1:
            	x = (areaWidth - contentWidth)/2;
            	break;
            case 2: 
            	x = areaWidth - contentWidth;
            	break;
    	}
    	
    	return x;
    }
    
    /**
     * 区域内的Y坐标
     * @param vAlign 对齐方式,0：顶对齐，1：中间对齐，2：底对齐
     * @param areaHeight 区域高
     * @param contentHeight 内容高
     * @return Y坐标
     */
    private static int calculateY (int vAlign, int areaHeight, int contentHeight) {
    	// Same scheme as calculateX on the vertical axis. Example: areaHeight 32, contentHeight
    	// 16, vAlign 2 gives 16.
    	int y = 0;
    	
    	switch (vAlign)
    	{
            case 0:
            	y = 0;
            	break;
            case 1:
            	y = (areaHeight - contentHeight)/2;
            	break;
            case 2: 
            	y = areaHeight - contentHeight;
            	break;
    	}
    	
    	return y;
    }
    
    /**
     * 删除尾部的空格字符
     * @param text 文本
     * @return 删除后的文本
     */
    public static CharSequence trimTrailingWhitespace(CharSequence text) {

        // Scans from the end for the last non-whitespace character. Null gives "", and
        // all-whitespace text gives an empty subsequence.
        if (text == null)
            return "";
        
        for (int i = text.length(); --i >= 0;) {
        	if (!Character.isWhitespace(text.charAt(i))) {
        		return text.subSequence(0, i + 1);
        	}
        }
        
        return text.subSequence(0, 0);
    }
    
    /**
     * 判断字符串的编码
     * @param str 原字符串
     * @return 编码格式
     */
    public static String getEncoding(String str) {
		// Returns the first of four charsets in which str encodes and decodes back to itself.
		// Characters a charset cannot encode are replaced, which breaks the equality. Each check
		// swallows exceptions, so a null str falls through every check to "".
		try {
			if (str.equals(new String(str.getBytes("GB2312"), "GB2312")))
				return "GB2312";
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1")))
				return "ISO-8859-1";
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("UTF-8"), "UTF-8")))
				return "UTF-8";
		} catch (Exception ex) {
		}

		try {
			if (str.equals(new String(str.getBytes("GBK"), "GBK")))
				return "GBK";
		} catch (Exception ex) {
		} 
		
		return "";
    }
    
    /**
     * utf8转Unicode
     * @param utfstr utf字符串
     * @return Unicode格式的字符串
     */
    public static String utf8ToUnicode(String utfstr){
	    char[] myBuffer = utfstr.toCharArray();
	    StringBuffer sb = new StringBuffer();
	    Character.UnicodeBlock ub;
	    // Basic Latin characters are kept as they are. Every other char, including each half of a
	    // surrogate pair, becomes a backslash, a 'u' and four lowercase hex digits.
	    for (int i = 0; i < utfstr.length(); i++) {
	        ub = Character.UnicodeBlock.of(myBuffer[i]);
	        if(ub == Character.UnicodeBlock.BASIC_LATIN){
	            sb.append(myBuffer[i]);
	        }else if(ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
	                && myBuffer[i] >= '\uFF01' && myBuffer[i] <= '\uFF5E'){
	            // Full-width ASCII forms (U+FF01 to U+FF5E) are shifted by 65248 (0xFEE0) to their ASCII counterparts; for
	            // example, U+FF21 becomes 'A' U+0041.
	            sb.append((char)(myBuffer[i]-65248));
	        }else{
	            String hexS=String.format("%04x", (int) myBuffer[i]);
	            String unicode = "\\u"+hexS;
	            sb.append(unicode.toLowerCase());
	        }
	    }
	    return sb.toString();
	}
 
	/**
	 * utf8 转 GBK
	 * @param utfstring utf字符串
	 * @return GBK格式的字符串
	 */
	public static String utf82gbk(String utfstring){
		// Unicode2GBK decodes the escapes written by utf8ToUnicode, so the result equals the input
		// except that full-width forms are folded. A literal backslash-u followed by four hex
		// digits already in the input is also read as an escape.
		String unicode = utf8ToUnicode(utfstring);
		
		String gbk = Unicode2GBK(unicode);
		
		return gbk;
	}
	
	/**
	 * Unicode转GBK
	 * @param dataStr unicode字符串
	 * @return gbk格式字符串
	 */
	public static String Unicode2GBK(String dataStr) {
		int index = 0;
		StringBuffer buffer = new StringBuffer();
		int li_len = dataStr.length();
		while (index < li_len) {
			if (index >= li_len - 1
					|| !"\\u".equals(dataStr.substring(index, index + 2))
					|| index + 6 > li_len
					|| !dataStr.substring(index + 2, index + 6).matches("[0-9a-fA-F]{4}")) {
				buffer.append(dataStr.charAt(index));

				index++;
				continue;
			}
			String charStr = ""; 

			charStr = dataStr.substring(index + 2, index + 6);

			char letter = (char) Integer.parseInt(charStr, 16); 

			buffer.append(letter);

			index += 6;
		}
		return buffer.toString();
	}
	
	/**
	 * 截取有效长度下存
	 * @param b 字节流
	 * @param encode 字符串编码
	 * @return 有效长度的字节数组
	 */
	public static String getString(byte[] b, String encode) throws UnsupportedEncodingException {
		
		// Keeps the bytes before the first zero byte. When b[0] is zero or b is empty, the result
		// is empty.
		int index=0;
		for(int i=0;i<b.length;i++) {
    		if(b[i]!=0) {
    			index = i + 1;
    		}
    		else
    			break;
        }
    	byte[] mCc = new byte[index];
    	System.arraycopy(b, 0, mCc, 0, index);
    	
		// An unknown encode name throws UnsupportedEncodingException to the caller.
		String s = new String(mCc,encode);
		
		return s;
		
	}
	
	/**
	 * 比较两字符串
	 * @param ValueA 字符串1
	 * @param ValueB 字符串2
	 * @return true 一致 false 不一致
	 */
	public static boolean compareString(String ValueA, String ValueB){
		// Returns true when both are null or both are equal, and false when only one is null.
		if(ValueA == null){
			if(ValueB != null){
				return false;
			}
		}
		else{
			if(ValueB == null){
				return false;
			}
			else{
				if(!ValueA.equals(ValueB)){
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 文件内容
	 * @param file 文件
	 * @return 文件内容
	 */
	public static String getFileContent(File file){
		
		StringBuilder result = new StringBuilder();
		
		String fileName = file.getName();
		
		// Only non-directory files whose name ends in "txt" are read; anything else yields "".
		if(file.isDirectory() || (!fileName.endsWith("txt"))){
			return "";
		}else{
			InputStream is = null;
			try {
				
				is = new FileInputStream(file);
				// codeString opens and closes the file on its own before this reader starts.
				InputStreamReader isr = new InputStreamReader(is,codeString(file));
				BufferedReader br = new BufferedReader(isr);
				String temp = null;	
				
				// Each line is appended with "\n", so the result uses only "\n" line breaks and
				// ends with one when it is not empty.
				while ((temp = br.readLine()) != null) {
					
					result.append(temp);
					result.append("\n");
					
				}
				// A leading U+FEFF byte order mark left by the decoder is removed.
				if (result.length() > 0 && result.charAt(0) == '\uFEFF') {
					result.deleteCharAt(0);
				}
				is.close();
					
			} catch (FileNotFoundException e) {
				// On I/O errors the stack trace is printed and the text read so far is returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result.toString();
		
	}
	
	//根据文件头判断编码
	private static String codeString(File fileName)throws IOException{ 
		
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName)); 
		int p;
		try {
			// Packs the first two bytes into one int. An empty file reads -1 twice, giving -257,
			// which falls to the default.
			p = (bin.read() << 8) + bin.read();
		} finally {
			bin.close();
		}
		String code = null; 

		switch (p) { 
			// 0xefbb is the start of the UTF-8 byte order mark, and 0xfffe and 0xfeff are the
			// UTF-16 little- and big-endian marks.
			case 0xefbb: 
				code = "UTF-8"; 
				break; 
			case 0xfffe: 
				code = "Unicode"; 
				break; 
			case 0xfeff: 
				code = "UTF-16BE"; 
				break; 
			// This value and every unmatched value map to GBK.
			case 0x5c75: 
				code = "GBK" ; 
				break; 
			default: 
				code = "GBK"; 
		} 

		return code; 
	} 
	
	/**
	 * 取不同颜色的文本
	 * @param context 文本
	 * @return html格式的字符串
	 */
	public static String getHtmlString(String context) {
		
		// Wraps the text unescaped in a red 12px mySpan inside a paragraph.
		String s = String.format("<p>" +
				"<mySpan style=\"font-size:12px;color:#FF0000;\">" +
				"%s" +
				"</mySpan>" +
				"</p>"
				,context);
		return s;
	
	}
	
	/**
	 * 取不同颜色的文本
	 * @param context 文本
	 * @return html 格式的文本
	 */
	public static String getHtmlBoldString(String context) {
		
		// Same as getHtmlString but with an 18px font size.
		String s = String.format("<p>" +
				"<mySpan style=\"font-size:18px;color:#FF0000;\">" +
				"%s" +
				"</mySpan>" +
				"</p>"
				,context);
		return s;
	}
	

	
	//初始化大小
	private static int conversFontSize(int size )
    {
        // Maps pixel sizes 8, 12, 16, 24, 32, 40, 48 and 56 to codes 0 to 7, for example 24 to 3.
        // Any other size gets 2, the code for 16.
        int result = 2;
        switch (size)
        {
            case 8:
                result = 0;
            	break;
            case 12:
                result = 1;
            	break;
            case 16: 
            	result = 2;
            	break;
            case 24:
                result = 3;
            	break;
            case 32:
                result = 4;
            	break;
            case 40: 
            	result = 5;
            	break;
            case 48: 
            	result = 6;
            	break;
            case 56: 
            	result = 7;
            	break;
    	}
    	
    	return result;
    }
}
