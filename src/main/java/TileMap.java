/*
 * Static map renderer. loadMap reads a binary two-layer tile map from a resource and, on views at
 * least 240 px wide, loads background art when mapId changes. draw then paints the backgrounds,
 * the map-2 fires and both tile layers for the window at a given pixel offset. tileTypeAt reports
 * a cell's type from the first layer's flags. All state sits in shared static fields, so only one
 * map is held at a time, and setView must supply the view size before draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   public static Image tileSheet = null;
   private static int tileCols;
   /**
    * Default tile size; loadMap replaces it with the size stored in the map file.
    */
   public static byte tileHeight = 16;
   public static byte tileWidth = 16;
   /**
    * Row-major per cell, indexed as row * mapCols + col. A negative id draws nothing; flags carry
    * mirroring in the upper nibble and, in the first layer, the cell type in the lower nibble.
    */
   private static short[] tileIds = null;
   private static short[] secondLayerIds = null;
   private static byte[] tileFlags = null;
   private static byte[] secondLayerFlags = null;
   public static int mapCols = 0;
   public static int mapRows = 0;
   /**
    * View width and height in pixels, which draw uses to size the tile window.
    */
   private static int viewX = 0;
   private static int viewY = 0;
   public static Image middleImage = null;
   private static AnimatedTileSprite middleAnim;
   private static AnimationData mapData;
   private static AnimatedTileSprite nearAnim;
   private static AnimatedTileSprite farAnim;
   private static int middleTimer = 0;
   /**
    * Number of copies of middleImage laid side by side on maps without an animated middle layer.
    */
   private static int middleRepeat;
   public static Image farImage = null;
   public static Image nearImage = null;
   /**
    * Indexed by mapId; only the map-4 entry is read, to place the near-layer sprites.
    */
   private static int[][][] farDecorPositions = new int[][][]{{{0, 0}, {480, 0}}, {{5, 2}, {512, 2}}, {{960, 0}, {960, 0}}, {{93, 0}, {333, 0}}, {{208, 225}, {400, 0}}};
   /**
    * Indexed by mapId; the entries for maps 0 and 3 place the animated middle sprites.
    */
   private static int[][][] middlePositions = new int[][][]{{{113, 208}, {333, 208}, {553, 208}, {773, 208}, {993, 208}}, {{272, 128}, {752, 128}}, {{960, 0}, {960, 0}}, {{177, 183}, {528, 183}, {879, 183}, {1230, 183}}, {{0, 0}, {400, 0}}};
   /**
    * World positions of the four fires drawn on map 2.
    */
   private static int[][] firePositions = new int[][]{{12, 56}, {130, 110}, {470, 110}, {750, 110}};
   static Image fireImage;
   static Image firePanImage;
   private static int fireFrame;
   static Image passPointImage;
   private static AnimatedTileSprite passPointAnim;
   private static AnimationData passPointData;

   /**
    * Sets the view size that draw reads, not a scroll position.
    */
   static void setView(int x, int y) {
      viewX = x;
      viewY = y;
   }

   /**
    * Clears the map arrays and sizes but keeps every image and background. Because tileWidth and
    * tileHeight become 0, draw would divide by zero until loadMap runs again.
    */
   static void reset() {
      mapCols = 0;
      mapRows = 0;
      tileHeight = 0;
      tileWidth = 0;
      tileIds = null;
      tileFlags = null;
      secondLayerIds = null;
      secondLayerFlags = null;
      tileCols = 0;
      System.gc();
   }

   /**
    * The file is read in this order: one skipped byte, rows and columns as shorts, tile height and
    * width as bytes, then for each layer rows times columns shorts of ids followed by the same
    * number of flag bytes. Any read error returns false; a failure while loading backgrounds is
    * only printed, and the map still counts as loaded.
    */
   static boolean loadMap(String path, boolean flag) {
      boolean loaded;
      try {
         DataInputStream in;
         (in = new DataInputStream(path.getClass().getResourceAsStream(path))).readByte();
         mapRows = in.readShort();
         mapCols = in.readShort();
         tileHeight = in.readByte();
         tileWidth = in.readByte();
         int count;
         // 20 rows by 60 columns gives 1200 cells, so each layer holds 2400 bytes of ids and 1200
         // bytes of flags.
         tileIds = new short[count = mapRows * mapCols];
         tileFlags = new byte[count];

         for(int i = 0; i < count; ++i) {
            tileIds[i] = in.readShort();
         }

         in.readFully(tileFlags);
         secondLayerIds = new short[count];
         secondLayerFlags = new byte[count];

         for(int i = 0; i < count; ++i) {
            secondLayerIds[i] = in.readShort();
         }

         in.readFully(secondLayerFlags);
         tileSheet = null;
         System.gc();
         // The tile sheet comes from GameCanvas.sheetImage, not from the map file.
         tileSheet = GameCanvas.sheetImage;
         if (GameCanvas.viewWidth >= 240) {
            try {
               // Backgrounds load only when mapId differs from lastMapId, so reloading the same
               // map keeps the images already held.
               if (GameCanvas.mapId == 4 && GameCanvas.lastMapId != GameCanvas.mapId) {
                  nearImage = GameCanvas.loadImage("/map" + GameCanvas.mapId + "_near.png");
                  mapData = AnimationData.load("/map" + GameCanvas.mapId + "_near.dat");
                  nearAnim = new AnimatedTileSprite(mapData);
                  farImage = GameCanvas.loadImage("/map" + GameCanvas.mapId + "_far.png");
                  mapData = AnimationData.load("/map" + GameCanvas.mapId + "_far.dat");
                  farAnim = new AnimatedTileSprite(mapData);
               }

               if ((GameCanvas.mapId == 0 || GameCanvas.mapId == 3) && GameCanvas.lastMapId != GameCanvas.mapId) {
                  middleImage = Image.createImage("/map" + GameCanvas.mapId + "_middle.png");
                  mapData = AnimationData.load("/map" + GameCanvas.mapId + "_middle.dat");
                  middleAnim = new AnimatedTileSprite(mapData);
               }

               if (GameCanvas.mapId < 3 && GameCanvas.lastMapId != GameCanvas.mapId) {
                  farImage = Image.createImage("/map" + GameCanvas.mapId + "_far.png");
               }

               if (middleImage != null && GameCanvas.lastMapId != GameCanvas.mapId) {
                  if (middleImage.getWidth() > GameCanvas.viewWidth) {
                     middleRepeat = 2;
                  } else {
                     // A 100 px image on a 240 px view gives (2 + 1) * 2 = 6 copies.
                     middleRepeat = (GameCanvas.viewWidth / middleImage.getWidth() + 1) * 2;
                  }
               }

               // lastMapId only moves on inside this wide-view branch.
               GameCanvas.lastMapId = GameCanvas.mapId;
               middleTimer = 0;
               System.gc();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Number of tile columns in the sheet, used to turn a tile id into a source position; a
         // 160 px sheet of 16 px tiles has 10.
         tileCols = tileSheet.getWidth() / tileWidth;
         in.close();
         loaded = true;
         System.gc();
      } catch (Exception e) {
         loaded = false;
         e.printStackTrace();
         Logger.print("Map.loadingMapFromNewData error!");
      }

      return loaded;
   }

   private static void drawFire(Graphics graphics, int x, int y, boolean withPan) {
      // fireFrame advances on every call, and draw calls this four times per frame on map 2, so
      // each fire image lasts about five map draws.
      ++fireFrame;
      if (fireImage == null) {
         fireImage = GameCanvas.loadImage("/fire.png");
      }

      if (firePanImage == null) {
         firePanImage = GameCanvas.loadImage("/firepan.png");
      }

      if (withPan) {
         // The pan is centred under one fire frame, a third of the image wide, and its top sits 10
         // px above the fire's bottom edge; anchor 20 is top-left.
         graphics.drawImage(firePanImage, x + (fireImage.getWidth() / 3 - firePanImage.getWidth()) / 2, y + fireImage.getHeight() - 10, 20);
      }

      // three animation frames side by side, 20 ticks each
      if (fireFrame % 60 < 20) {
         graphics.drawRegion(fireImage, 0, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 20);
      } else if (fireFrame % 60 < 40 && fireFrame % 60 >= 20) {
         graphics.drawRegion(fireImage, fireImage.getWidth() / 3, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 20);
      } else if (fireFrame % 60 < 60 && fireFrame % 60 >= 40) {
         graphics.drawRegion(fireImage, fireImage.getWidth() / 3 << 1, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 20);
      }
   }

   /**
    * x and y are the pixel offset of the window into the map. Layers are painted back to front:
    * far image, middle layer, map-4 sprites, map-2 fires, then the first and second tile layers.
    */
   public static void draw(int x, int y) {
      GameCanvas.updateCamera();
      if (GameCanvas.viewWidth >= 240) {
         if (farImage != null && GameCanvas.mapId != 4) {
            // The far image follows only the vertical camera.
            GameCanvas.graphics.drawImage(farImage, 0, -GameCanvas.cameraY, 20);
         }

         if (middleImage != null) {
            int middleWidth = middleImage.getWidth();
            if (GameCanvas.mapId == 0) {
               middleWidth = 220;
            }

            if (GameCanvas.mapId == 3) {
               middleWidth = 351;
            }

            if (middleWidth > GameCanvas.viewWidth) {
               if (0 <= -middleWidth) {
                  middleTimer = 0;
               }
            } else if (0 <= -GameCanvas.viewWidth / middleWidth - middleWidth) {
               middleTimer = 0;
            }

            if (GameCanvas.mapId == 3 || GameCanvas.mapId == 0) {
               for(int i = 0; i < middlePositions[GameCanvas.mapId].length; ++i) {
                  // The animated middle copies move at a third of the camera's horizontal speed,
                  // which gives the parallax.
                  middleAnim.drawAnimated(GameCanvas.graphics, 0 + -GameCanvas.cameraX / 3 + middlePositions[GameCanvas.mapId][i][0], middlePositions[GameCanvas.mapId][i][1] - GameCanvas.cameraY, false, 0, middleImage);
               }
            }

            // Other maps tile the still image from x 0 with no horizontal scroll; maps 0 and 3
            // leave this loop at once.
            for(int i = 0; i < middleRepeat; ++i) {
               int offsetY = 0;
               if (GameCanvas.mapId == 4) {
                  offsetY = 53;
               }

               if (GameCanvas.mapId == 3 || GameCanvas.mapId == 0) {
                  break;
               }

               GameCanvas.graphics.drawImage(middleImage, 0 + i * middleImage.getWidth(), offsetY - GameCanvas.cameraY, 20);
            }
         }

         if (GameCanvas.mapId == 4) {
            // Map 4 draws its far sprite at world x 200 and screen y 120, then the near sprites at
            // their listed positions with no vertical scroll.
            farAnim.drawAnimated(GameCanvas.graphics, -GameCanvas.cameraX + 200, 120, false, 0, farImage);

            for(int i = 0; i < farDecorPositions[GameCanvas.mapId].length; ++i) {
               nearAnim.drawAnimated(GameCanvas.graphics, -GameCanvas.cameraX + farDecorPositions[GameCanvas.mapId][i][0], 0 + farDecorPositions[GameCanvas.mapId][i][1], false, 0, nearImage);
            }
         }
      }

      if (GameCanvas.mapId == 2) {
         drawFire(GameCanvas.graphics, -GameCanvas.cameraX + firePositions[0][0], firePositions[0][1] - GameCanvas.cameraY, false);
         drawFire(GameCanvas.graphics, -GameCanvas.cameraX + firePositions[2][0], firePositions[2][1] - GameCanvas.cameraY, true);
         drawFire(GameCanvas.graphics, -GameCanvas.cameraX + firePositions[1][0], firePositions[1][1] - GameCanvas.cameraY, true);
         drawFire(GameCanvas.graphics, -GameCanvas.cameraX + firePositions[3][0], firePositions[3][1] - GameCanvas.cameraY, true);
      }

      // first tile layer
      int firstCol = x / tileWidth;
      // The window reaches one tile past the view to cover partial tiles; x 100 with 16 px tiles
      // and a 240 px view spans columns 6 to 22, and the first column is drawn at -4.
      int lastCol = firstCol + viewX / tileWidth + 1;
      int firstRow = y / tileHeight;
      int lastRow = firstRow + viewY / tileHeight + 1;
      // Only the upper ends are clamped, so callers keep x and y at 0 or above.
      if (lastCol > mapCols - 1) {
         lastCol = mapCols - 1;
      }

      if (lastRow > mapRows - 1) {
         lastRow = mapRows - 1;
      }

      int drawY = firstRow * tileHeight - y;

      for(int row = firstRow; row <= lastRow; ++row) {
         int drawX = firstCol * tileWidth - x;
         for(int col = firstCol; col <= lastCol; ++col) {
            short tile;
            // A negative id marks an empty cell.
            if ((tile = tileIds[row * mapCols + col]) >= 0) {
               // Clips to the cell and draws the whole sheet shifted back by the tile's source
               // position, so only that tile shows; id 23 with 10 sheet columns has its source at
               // (48, 32).
               GameCanvas.graphics.setClip(drawX, drawY, tileWidth, tileHeight);
               GameCanvas.graphics.clipRect(drawX, drawY, tileWidth, tileHeight);
               byte flags = tileFlags[row * mapCols + col];
               int srcY = tile / tileCols * tileHeight;
               int srcX = tile % tileCols * tileWidth;
               if ((flags & 240) == 0) {
                  GameCanvas.graphics.drawImage(tileSheet, drawX - srcX, drawY - srcY, 20);
               } else {
                  int transform = 0;
                  // upper nibble selects the mirroring of the tile
                  switch(flags & 240) {
                  // Both source coordinates are mirrored to where the tile lies once the whole
                  // sheet is transformed; on a 160 px wide sheet, srcX 48 becomes 160 - 48 - 16 =
                  // 96.
                  case 16:
                     transform = 3;
                     srcY = tileSheet.getHeight() - srcY - tileHeight;
                     srcX = tileSheet.getWidth() - srcX - tileWidth;
                     break;
                  // Only y is mirrored, which gives a vertical flip.
                  case 32:
                     transform = 1;
                     srcY = tileSheet.getHeight() - srcY - tileHeight;
                     break;
                  // Only x is mirrored, which gives a horizontal flip.
                  case 64:
                     transform = 2;
                     srcX = tileSheet.getWidth() - srcX - tileWidth;
                     break;
                  // Any other upper-nibble value draws untransformed through the same path.
                  default:
                     break;
                  }

                  GameCanvas.drawRegion(GameCanvas.graphics, tileSheet, 0, 0, tileSheet.getWidth(), tileSheet.getHeight(), transform, drawX - srcX, drawY - srcY, 20);
               }
            }

            drawX += tileWidth;
         }

         drawY += tileHeight;
      }

      // second tile layer
      firstCol = x / tileWidth;
      // Uses the same window and drawing rules as the first layer, painted over it from the second
      // id and flag arrays; this layer's lower nibble never feeds tileTypeAt.
      lastCol = firstCol + viewX / tileWidth + 1;
      firstRow = y / tileHeight;
      lastRow = firstRow + viewY / tileHeight + 1;
      if (lastCol > mapCols - 1) {
         lastCol = mapCols - 1;
      }

      if (lastRow > mapRows - 1) {
         lastRow = mapRows - 1;
      }

      drawY = firstRow * tileHeight - y;

      for(int row = firstRow; row <= lastRow; ++row) {
         int drawX = firstCol * tileWidth - x;
         for(int col = firstCol; col <= lastCol; ++col) {
            short tile;
            if ((tile = secondLayerIds[row * mapCols + col]) >= 0) {
               GameCanvas.graphics.setClip(drawX, drawY, tileWidth, tileHeight);
               GameCanvas.graphics.clipRect(drawX, drawY, tileWidth, tileHeight);
               byte flags = secondLayerFlags[row * mapCols + col];
               int srcY = tile / tileCols * tileHeight;
               int srcX = tile % tileCols * tileWidth;
               if ((flags & 240) == 0) {
                  GameCanvas.graphics.drawImage(tileSheet, drawX - srcX, drawY - srcY, 20);
               } else {
                  int transform = 0;
                  switch(flags & 240) {
                  case 16:
                     transform = 3;
                     srcY = tileSheet.getHeight() - srcY - tileHeight;
                     srcX = tileSheet.getWidth() - srcX - tileWidth;
                     break;
                  case 32:
                     transform = 1;
                     srcY = tileSheet.getHeight() - srcY - tileHeight;
                     break;
                  case 64:
                     transform = 2;
                     srcX = tileSheet.getWidth() - srcX - tileWidth;
                     break;
                  default:
                     break;
                  }

                  GameCanvas.drawRegion(GameCanvas.graphics, tileSheet, 0, 0, tileSheet.getWidth(), tileSheet.getHeight(), transform, drawX - srcX, drawY - srcY, 20);
               }
            }

            drawX += tileWidth;
         }

         drawY += tileHeight;
      }

   }

   // tile type from the lower nibble of the flags; outside the map counts as 2
   static byte tileTypeAt(int col, int row) {
      // Lower-nibble values other than 2 and 3, including 0, read as 1. Only the first layer
      // decides the type.
      if (col >= 0 && col < mapCols && row >= 0 && row < mapRows) {
         switch(tileFlags[row * mapCols + col] & 15) {
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 3;
         default:
            return 1;
         }
      }

      return 2;
   }

   static void drawPassPoint(Graphics graphics, int x, int y) {
      // Negative coordinates draw nothing; the image, data and sprite are loaded on first use and
      // then kept.
      if (x >= 0 && y >= 0) {
         if (passPointImage == null) {
            passPointImage = GameCanvas.loadImage("/passpoint.png");
         }

         if (passPointData == null) {
            passPointData = AnimationData.load("/passpoint.dat");
         }

         if (passPointAnim == null) {
            passPointAnim = new AnimatedTileSprite(passPointData);
         }

         GameCanvas.updateCamera();
         // The coordinates are in map space; the camera is updated here so the marker matches the
         // current scroll.
         passPointAnim.drawAnimated(graphics, -GameCanvas.cameraX + x, y - GameCanvas.cameraY, false, 0, passPointImage);
      }
   }
}
