/*
 * Draws one text object whose fields sit in a shared short array starting at index n. It skips the
 * object when bit 256 is set or its string is null, builds TextDrawer flags from alignment and
 * style bits, splits the text into lines, and draws it offset by camera and padding. Text wider
 * than its box slides inside a temporary clip.
 */
package com.meldador.engine.render;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.text.TextDrawer;

import javax.microedition.lcdui.Graphics;

public class ItemRenderer extends Renderer{
	public void drawItem(Graphics g,int n,GameActivity game){
		short[] data;
		if(((data = game.objectData)[n] & 256) != 0) return;
		// Font indices are 1-based, so field n+5 of 1 picks fonts[0].
		game.fonts[data[n+5]-1].rowHeight = data[n+10]+2;
		String text;
		if((text = game.strings[data[n+8]]) == null) return;
		int align = data[n+9] & 7;
		int rows, flags = 0;
		if((data[n] & 1024) != 0) flags |= 256;
		int[][] lines;
		switch(align){
			case 4:
				flags |= 524288;
				break;
			case 2:
				flags |= 65536;
				break;
		default:
			flags |= 262144;
		}
		switch(data[n+9] & 56){
			case 16:
				flags |= 131072;
				break;
		}
		if((data[n+9] & 64) != 0) flags |= 4;
		//塗色
		g.setColor(data[n+6] | data[n+7] << 15);
		
		//取得rows
		byte rowCount;
		// Rows that fit are the box height over font height plus 2; height 60 with font height 18
		// gives 3.
		byte maxRows = (byte) (rowCount = (byte) (data[n+4]/ (game.fonts[data[n+5]-1].getHeight()+2)));
		lines = TextDrawer.splitLines(text, game.fonts[data[n+5]-1], data[n+3], flags);
		//取得余白
		short padX = game.getDataByte((short) 92, (byte) 0);
		short padY = game.getDataByte((short) 92, (byte) 1);
		short padW = game.getDataByte((short) 92, (byte) 2);
		short padH = game.getDataByte((short) 92, (byte) 3);
		int textY = GameActivity.getIndexForId(data[n+2]);
		if(n == game.getObjectIndex(143)){
			int offset;
			short anchor = (short) game.getObjectIndex(142);
			offset = data[n+2]-data[anchor+3];
			textY = GameActivity.getIndexForId(data[anchor+3])+offset;
		}
		if((data[n+8] == 694) || (data[n+8] == 633)) {
			maxRows = 0;
			if((flags & 4) != 0) {
				rows = rowCount;
				if (data[n+8] == 694) rows--;
				//too many lines for the box: join them into one scrolling line
				if(lines[0].length > rows) {
					text = GameConfig.replace("\n","",text);
					flags |= 0x40000;
					flags |= 0x80000;
					// Each set followed by a toggle clears that bit, so only 0x40000 stays set,
					// and the text drops one row.
					flags ^= 0x80000;
					flags |= 0x10000;
					flags ^= 0x10000;
					flags |= 4;
					flags ^= 4;
					textY+= game.fonts[data[n+5]-1].getHeight()+2;
				}
			}
		}
		//text wider than its box scrolls back and forth
		int width;
		if(((flags & 4) == 0) && ((flags & 65536) == 0) && ((width = game.fonts[data[n+5]-1].measureWidth(text)) > data[n+3] + padW)){
			if(width > (game.fonts[data[n+5]-1].size << 1)){
				int shift = width-(data[n+3] + padW);
				int period = shift < 10 ? 1000 : shift * 100;
				// With shift 20, period is 2000 and the cycle 4750 ms, so the offset swings from
				// 20*-250/2000 = -2 to 20*2500/2000 = 25.
				shift *= (int) Math.abs(System.currentTimeMillis() % (750 + (period << 1)) - period) - 250;
				shift /= period;
				if((flags & 262144) != 0) shift = -shift;
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipW = g.getClipWidth();
				int clipH = g.getClipHeight();
				// Clips only horizontally to the padded box; the vertical clip is kept and
				// restored below.
				g.setClip(data[n+1] +game.cameraX+padX, clipY, data[n+3]+padW, clipH);
				TextDrawer.drawText(game.fonts[data[n+5]-1],g, text,data[n+1]+game.cameraX+padX+shift, textY+game.cameraY+padY, data[n+3] + padW, GameActivity.getIndexForId(data[n+4]) + padH, flags,lines,maxRows);
				g.setClip(clipX, clipY, clipW, clipH);
				return;
			}
		}
		// Unlike the scrolling path, this passes 0 instead of maxRows.
		TextDrawer.drawText(game.fonts[data[n+5]-1],g, text,data[n+1]+game.cameraX+padX,textY+game.cameraY+padY, data[n+3] + padW, GameActivity.getIndexForId(data[n+4]) + padH, flags,lines,(byte) 0);
	}
}
