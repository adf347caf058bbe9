import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
  extends FullCanvas
{
  private void steer(int n, int n2, int n3, int n4, int n5)
  {
    int n6;
    if ((n6 = n4) < 0)
    {
      n6 = -n6;
    }
    int n7 = n6;
    // Steering only applies once either of the first two inputs exceeds 60.
    if ((n2 > 60) || (n > 60))
    {
      if ((this.carAngle[0] < -(n7 - 10)) && (n3 < 0))
      {
        int[] array = this.carAngle;
        array[0] += 30;
        if (this.steerDirection < 4)
        {
          this.steerDirection = 4;
        }
        if ((this.speed[0] > 150) && (this.crashTimer == 0))
        {
          this.crashTimer = 1;
        }
      }
      if ((this.carAngle[0] > n7 - 10) && (n3 > 0))
      {
        int[] array2 = this.carAngle;
        array2[0] -= 30;
        if (this.steerDirection > -4)
        {
          this.steerDirection = -4;
        }
        if ((this.speed[0] > 150) && (this.crashTimer == 0))
        {
          this.crashTimer = 1;
        }
      }
    }
  }
  private int steerDirection;
  private int crashTimer;
  private int[] entryDelay;
  private int[] entryOffset;
  private int[] entryValue;
  private int[] entryIndex;
  private int[] finishedFlags;
  private int transition;
  private int[] speed;
  private int[] carAngle;
  private static int keyBits = 0;
  int lastKey;
  
  public final void keyPressed(int n)
  {
    this.lastKey = n;
    getGameAction(n);
    if ((GameScreen.screenState != 3) && (GameScreen.screenState != 24) && (this.transition == 1))
    {
      this.transition = 0;
    }
    // Digits 2, 8, 4 and 6 act the same as the FullCanvas arrow codes -1 to -4.
    if ((this.lastKey == 50) || (this.lastKey == -1))
    {
      GameScreen.keyBits |= 4;
    }
    else if ((this.lastKey == 56) || (this.lastKey == -2))
    {
      GameScreen.keyBits |= 8;
    }
    else if ((this.lastKey == 52) || (this.lastKey == -3))
    {
      GameScreen.keyBits |= 1;
    }
    else if ((this.lastKey == 54) || (this.lastKey == -4))
    {
      GameScreen.keyBits |= 2;
    }    
  }
  
  public final void keyReleased(int n)
  {
    int n2 = 0;
    if ((n == 50) || (n == -1))
    {
      n2 = 4;
    }
    else if ((n == 56) || (n == -2))
    {
      n2 = 8;
    }
    else if ((n == 52) || (n == -3))
    {
      n2 = 1;
    }
    else if ((n == 54) || (n == -4))
    {
      n2 = 2;
    }
    if (n2 != 0)
    {
      // Each released key maps to one bit, so 0xff minus it clears only that bit; e.g. 4 gives
      // 0xfb.
      GameScreen.keyBits &= 0xff - n2;
    }
    this.lastKey = 0;
  }
   int canvasWidth;
   int canvasHeight;
  
  public final void drawCenteredString(Graphics g, String s, int y, int col)
  {
    // In state 2, lines within 40 pixels of the top or bottom edge are not drawn.
    if ((GameScreen.screenState == 2) && ((y < 40) || (y > this.canvasHeight - 40)))
    {
    	return;
    }
    
    Font font = g.getFont();
   

    g.setColor(col);
    g.drawString(s, ((this.canvasWidth - font.stringWidth(s)) / 2), y, 0);
    
    
  }
  public static void drawString(Graphics g, String s, int x, int y, int col)
  {
    g.setColor(col);
    g.drawString(s, x, y, 0);
  }
  
  private static void drawShadowedString(Graphics g, String s, int x, int y, int color)
  {
    g.setColor(0);
    // The black copy goes first, one pixel left and down, so the coloured text covers it.
    g.drawString(s, x - 1, y + 1, 0);
    g.setColor(color);
    g.drawString(s, x, y, 0);
  }
  
  // Adds to the live entry for this id, or claims a free slot stacked above the others.
  private void spawnSlot(int slotId, int amount)
  {
    int top = 60;
    for (int l = 0; l < 6; l++)
    {
      // If all six slots hold other live ids, the amount is discarded.
      if ((this.finishedFlags[l] == 0) || ((this.finishedFlags[l] > 0) && (this.entryIndex[l] == slotId)))
      {
        if ((this.finishedFlags[l] > 0) && (this.entryIndex[l] == slotId))
        {
          if (this.entryDelay[l] > 0)
          {
           
            int[] array = this.entryValue;
          
            array[l] += amount;
            if (slotId > 2)
            {
             
              // Ids above 2 also gain one tick of lifetime per repeat, and are dropped while a
              // crash timer runs.
              array = this.entryDelay;
            
              array[l] += 1;
              if (this.crashTimer > 0)
              {
              
                this.finishedFlags[l] = 0;
              }
            }
          }        
          return;
        }
        
        this.finishedFlags[l] = 1; 
        this.entryDelay[l] = 50; 
        this.entryIndex[l] = slotId; 
        this.entryValue[l] = amount; 
        
        // Offsets of finished entries are ignored, so their space is reused.
        for (int m = 0; m < 6; m++)
        {
        
          if ((l != m) && (this.finishedFlags[m] > 0) && (this.entryOffset[m] > top)) 
          {
            top = this.entryOffset[m]; 
          }
        }
        
        // New entries stack 12 pixels below the lowest live one, never above 72: first 72, next
        // 84.
        this.entryOffset[l] = (top + 12); 
        return;
      }
    }
  }
  
  private static int computeAngle(int x1, int y1, int x2, int y2)
  {
    int ratio = 0;
    int mirrored = 0;
    int dySquared = (y1 - y2) * (y1 - y2);
    int dxSquared = (x1 - x2) * (x1 - x2);
    int distSquared = dySquared + dxSquared;
    int root;
    if (dySquared > dxSquared) {
      root = y1 - y2;
    } else {
      root = x1 - x2;
    }
    // integer square root of the distance, counted upwards
    while (root * root < distSquared) {
      root++;
    }
    // Coinciding points leave the ratio at 0 instead of dividing by zero.
    if (root != 0) {
      // Horizontal share of the distance scaled by 1000; dx 3, dy 4 gives root 5 and ratio 600.
      ratio = (x1 - x2) * 1000 / root;
    }
    if (ratio < 0)
    {
      ratio = -ratio;
      mirrored = 1;
    }
    if (ratio >= GameData.arcSineTable.length) {
      ratio = GameData.arcSineTable.length - 1;
    }
    int angle = GameData.arcSineTable[ratio];
    if (mirrored != 0) {
      angle = 180 - angle;
    }
    if (y1 - y2 < 0) {
      angle = 360 - angle;
    }
    // Turns the result half round and wraps it into 0..359; 90 becomes 270.
    angle -= 180;
    if (angle < 0) {
      angle += 360;
    }
    return angle;
  }
  
  private static int screenState = 0;
  
}
