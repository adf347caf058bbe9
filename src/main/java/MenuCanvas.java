/*
 * Draws a full-screen game menu and handles its key navigation. paint stacks a fixed title bar,
 * then a scrolled area holding a welcome line, a logo and the menu rows. The title bar and the
 * menu rows are cached images, rebuilt only when the screen width changes. The selected row is
 * drawn again over the cached rows in highlight colours. The key handlers move selectedIndex or
 * shift scrollOffset, using fitsOnScreen to choose between them. FIRE or key 5 passes the selected
 * TextCommand to the launcher.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    private final TextCommand[] menuItems;
    private final Image logo;
    private final Font font;
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int fontHeight;
    private final int baseX;
    private final int textColor;
    private final int highlightColor;
    private final int fillColor;
    private final int borderColor;

    private int selectedIndex;
    /**
     * Zero or negative. The content moves up by this amount and never scrolls below the top.
     */
    private int scrollOffset;
    private Image iconImage;
    private int iconSize;
    private Image titleImage;
    private Image menuImage;
    private final int rowHeight;

    private final GameDisplay launcher;

    /**
     * Returns null when the resource cannot be loaded. The callers then draw without that image
     * and treat the icon size as 0.
     */
    private static Image loadImage(String fileName) {
        try {
            return Image.createImage(fileName);
        }
        catch (Exception ex) {
        }
        return null;
    }

    public MenuCanvas(GameDisplay launcher, TextCommand[] menuItems) {
        setTitle("Game Menu");
        setFullScreenMode(true);

        this.launcher = launcher;
        this.menuItems = menuItems;

        // Инициализируем основные значения
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight = font.getHeight();
        baseX = 0;
        textColor = 0x499bd5;
        highlightColor = 0x499bd5;
        fillColor = 0x0e283a;
        borderColor = 0x323232;

        // Предзагружаем изображения
        logo = loadImage("/hovr/hovr.png");
        iconImage = loadImage("/hovr/icon.png");
        if (iconImage != null) {
            iconSize = iconImage.getHeight();
        }

        // Инициализируем высоту строк
        int height = (fontHeight > iconSize) ? fontHeight : iconSize;
        // The taller of the text and the icon, plus 2 pixels above and below. For example, a
        // 20-pixel font and a 16-pixel icon give 24.
        rowHeight = height + 2 + 2;
    }

    /**
     * The icon image is a horizontal strip of square frames. Clipping to a single square and
     * shifting the strip left by index*iconSize shows one frame. For example, index 2 with size 16
     * draws the strip at baseX-32. The old clip is restored afterwards so later drawing is not cut
     * off.
     */
    private void drawIcon(Graphics graphics, int index, int baseX, int baseY) {
        if (iconImage != null) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();

            graphics.setClip(baseX, baseY, iconSize, iconSize);
            graphics.drawImage(iconImage, baseX - (index * iconSize), baseY, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private Image buildMenuImage() {
        int menuWidth = getWidth();

        // The image is rebuilt only when the width changes, for example after rotation. Otherwise
        // the cached rows are reused.
        if ((menuImage == null) || (menuImage.getWidth() != menuWidth)) {

            // Инициализируем изображение
            menuImage = Image.createImage(menuWidth, menuItems.length * rowHeight);
            // Получаем графику
            Graphics graphics = menuImage.getGraphics();
            graphics.setFont(font);

            // Рисуем каждый элемент
            for (int i = 0; i < menuItems.length; i++) {
                // The rows are drawn with colour 0 for fill and border. paint draws the selected
                // row again in the real colours.
                drawMenuItem(menuItems[i], graphics, menuWidth, i, 0, 0, 0, textColor);
            }
        }

        return menuImage;
    }

    /**
     * The row's top is baseY + rowHeight * row.
     */
    private void drawMenuItem(TextCommand menuItem, Graphics graphics, int menuWidth, int row, int baseY, int fillColor, int borderColor, int textColor) {
        int y = baseY + (rowHeight * row);

        // Рисуем прямоугольник
        graphics.setColor(fillColor);
        graphics.fillRect(0, y, menuWidth, rowHeight);
        // Рисуем рамку
        graphics.setColor(borderColor);
        graphics.drawRect(0, y, menuWidth, rowHeight);

        // Рисуем иконку
        String command = menuItem.getTooltip();
        int iconIndex = 0;
        // The tooltip string picks the icon frame. Any unknown command falls back to frame 3.
        if ("cmd:start".equals(command)) {
            iconIndex = 1;
        }
        else if ("cmd:login".equals(command)) {
            iconIndex = 2;
        }
        else if ("cmd:exit".equals(command)) {
            iconIndex = 6;
        }
        else if ("cmd:help".equals(command)) {
            iconIndex = 4;
        }
        else if ("cmd:community".equals(command)) {
            iconIndex = 5;
        }
        else {
            iconIndex = 3;
        }
        // Centres the icon vertically in the row. The text is centred the same way just below.
        int textY = (rowHeight - iconSize) / 2;
        drawIcon(graphics, iconIndex, 5, y + textY);

        // Рисуем текст
        graphics.setColor(textColor);
        int x = 10 + iconSize;
        textY = (rowHeight - font.getHeight()) / 2;

        graphics.drawString(menuItem.getLabel(),
                x,
                y + textY,
                Graphics.LEFT | Graphics.TOP);
    }

    private Image buildTitleBar() {
        // Returns null when no title is set. paint and fitsOnScreen then leave no room for a bar.
        if (getTitle() == null) {
            return null;
        }

        int barWidth = getWidth();
        if ((titleImage == null) || (titleImage.getWidth() != barWidth)) {

            // The height is the taller of the icon and the font, plus 3 pixels above and below.
            int barHeight = (iconSize > font.getHeight()) ? iconSize : font.getHeight();
            barHeight += 3 + 3;
            titleImage = Image.createImage(barWidth, barHeight);

            Graphics graphics = titleImage.getGraphics();
            graphics.setColor(0x282828);
            graphics.fillRect(0, 0, barWidth, barHeight);

            graphics.setColor(0x3b3b3b);
            graphics.drawLine(0, barHeight - 1, barWidth, barHeight - 1);

            drawIcon(graphics, 0, 4, 3);

            graphics.setFont(font);
            graphics.setColor(0xff9905);
            graphics.drawString(getTitle(),
                    5 + 3 * 1 + iconSize,
                    (barHeight - font.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }

        return titleImage;
    }

  protected final void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    Image img = null;
    int offsetY = 0;

    // Background
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());

    img = buildTitleBar();
    if (img != null) {
      g.drawImage(img, 0, offsetY, Graphics.LEFT | Graphics.TOP);
      offsetY += img.getHeight();
      // Устанавливаем новую область
      g.setClip(0, img.getHeight(), w, getHeight() - img.getHeight());
    }

    g.translate(0, scrollOffset);

    // Stored user data is read on every paint. A name is shown only when exactly three fields come
    // back.
    String[] userData = RecordWriter.readUserData();
    String registeredName = null;
    if ((userData != null) && (userData.length == 3)) {
      registeredName = userData[0];
    }

    g.setColor(textColor);
    g.setFont(smallFont);

    String welcomeText = "Unregistered";
    if (registeredName != null) {
      welcomeText = new StringBuffer().append("Welcome ").append(registeredName).toString();
    }
    // Right-aligns the text with a 5-pixel margin.
    int welcomeX = w - smallFont.stringWidth(welcomeText) - 5;

    g.drawString(welcomeText, welcomeX, offsetY, Graphics.LEFT | Graphics.TOP);
    offsetY += smallFont.getHeight();

    img = logo;
    if (img != null) {
      int logoX = (w - img.getWidth()) / 2;
      g.drawImage(img, logoX, offsetY, Graphics.LEFT | Graphics.TOP);
      offsetY += img.getHeight();
    }

    img = buildMenuImage();
    if (img != null) {
      g.drawImage(img, baseX, offsetY, Graphics.LEFT | Graphics.TOP);
      g.setFont(font);
      // Draws the selected row again at the same position over the cached image, in highlight
      // colours.
      drawMenuItem(menuItems[selectedIndex], g, w, selectedIndex, offsetY, fillColor, borderColor, highlightColor);
    }
  }

  protected final void keyPressed(int keyCode) {
    // Game actions are checked first. The number keys 2, 8 and 5 work only for keys that map to no
    // game action.
    switch (getGameAction(keyCode)) {
      case LEFT:
      case UP:
        moveUp();
        return;

      case RIGHT:
      case DOWN:
        moveDown();
        return;

      case FIRE:
        selectCurrent();
        return;

      default:
        switch (keyCode) {
          case KEY_NUM2:
            moveUp();
            return;


          case KEY_NUM8:
            moveDown();
            return;

          case KEY_NUM5:
            selectCurrent();
            return;
        }
    }
  }

  private final void selectCurrent() 
  {
    TextCommand menuItem = menuItems[selectedIndex];
    
    if (menuItems != null) 
      launcher.commandSelected(menuItem);
  }        

  private final void moveDown() {
    // If the next row would sit too low, the selection stays put and the content scrolls up one
    // row. Repeated presses scroll until the row fits, then move the selection. On the last row
    // nothing changes.
    if ((selectedIndex + 1) < menuItems.length) {
      if (fitsOnScreen(selectedIndex + 1)) {
        selectedIndex++;
      }
      else {
        scrollOffset -= rowHeight;
      }

      repaint();
    }
  }

  private final void moveUp() {
    if ((selectedIndex - 1) >= 0) {
      if (fitsOnScreen(selectedIndex - 1)) {
        selectedIndex--;
      }
      else {
        scrollOffset += rowHeight;
        if (scrollOffset > 0) {
          scrollOffset = 0;
        }
      }
    }
    else {
      scrollOffset += rowHeight;
      if (scrollOffset > 0) {
        scrollOffset = 0;
      }
    }

    repaint();
  }

  /**
   * Takes the row's screen top, which is the offset plus the welcome line, title and logo above
   * it. It rejects rows that start within one row height of the top or that leave less than two
   * rows below. For example, an offset of 0, a small font of 12, a title of 26, a logo of 60, a
   * row height of 24 and index 3 give y=170. That fails on a screen shorter than 218.
   */
  private boolean fitsOnScreen(int selectedIndex) {
    int y = scrollOffset + smallFont.getHeight();

    Image title = buildTitleBar();
    if (title != null) {
      y += title.getHeight();
    }
    if (logo != null) {
      y += logo.getHeight();
    }
    y += (rowHeight * selectedIndex);

    if (y < rowHeight) {
      return false;
    }

    if (y + (rowHeight << 1) > getHeight()) {
      return false;
    }

    return true;
  }

  protected final void showNotify() {
    // Full-screen mode is set again each time the canvas is shown.
    setFullScreenMode(true);
  }
}
