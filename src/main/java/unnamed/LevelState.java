package unnamed;

/**
 * Playback state for one DataFile, kept in a 12-slot short array. Slots 0, 1 and 2 are the sprite,
 * sequence and frame passed to the sheet, slot 4 is the tick counter, slot 5 the draw transform,
 * and slots 10 and 11 the x and y that paint draws at.
 */
public final class LevelState {
   private DataFile sheet;
   private short[] state;
   private SpriteImage[] images;

   /**
    * All slots start at zero. The image array has one entry per image slot of the sheet.
    */
   public LevelState(DataFile sheet) {
      this.state = new short[12];
      this.sheet = sheet;
      this.images = new SpriteImage[sheet.getImageCount()];
   }

   /**
    * Drops every reference, so any later call on this object throws NullPointerException.
    */
   public final void release() {
      this.state = null;
      this.images = null;
      this.sheet = null;
   }

   public final DataFile getSheet() {
      return this.sheet;
   }

   public final void setImage(int index, SpriteImage tile) {
      this.images[index] = tile;
   }

   public final SpriteImage getImage(int index) {
      return this.images[index];
   }

   /**
    * Setting the sprite also resets the sequence, which resets the frame and the counters. Set the
    * sprite, then the sequence, then the frame, or earlier values get wiped.
    */
   public final void setSprite(int sprite) {
      this.state[0] = (short)sprite;
      this.setSequence(0);
   }

   public final int getSprite() {
      return this.state[0];
   }

   public final void setSequence(int sequence) {
      this.state[1] = (short)sequence;
      this.setFrame(0);
   }

   public final int getSequence() {
      return this.state[1];
   }

   public final int getFrameCount() {
      return this.sheet.getFrameCount(this.state[0], this.state[1]);
   }

   /**
    * A new frame restarts playback. It clears the tick counter and slots 6 and 7, makes the state
    * visible (slot 9 is 0) and writes slot 8 through setLooping(false).
    */
   public final void setFrame(int frame) {
      this.state[2] = (short)frame;
      this.state[4] = 0;
      this.state[7] = 0;
      this.state[6] = 0;
      this.state[9] = 0;
      this.setLooping(false);
   }

   public final int getFrame() {
      return this.state[2];
   }

   public final int getTick() {
      return this.state[4];
   }

   public final int getPointCount() {
      return this.sheet.getPointCount(this.state[0], this.state[1], this.state[2]);
   }

   public final void setPosition(int x, int y) {
      this.state[10] = (short)x;
      this.state[11] = (short)y;
   }

   /**
    * Visibility is stored inverted: 0 means visible.
    */
   public final void setVisible(boolean visible) {
      this.state[9] = (short)(visible ? 0 : 1);
   }

   public final boolean isVisible() {
      return this.state[9] == 0;
   }

   public final int getX() {
      return this.state[10];
   }

   public final int getY() {
      return this.state[11];
   }

   public final boolean isFinished() {
      return this.state[7] != 0;
   }

   public final void setLooping(boolean looping) {
      this.state[8] = (short)(looping ? 0 : 1);
   }

   public final void setTransform(int mode) {
      this.state[5] = (short)mode;
   }

   public final int getTransform() {
      return this.state[5];
   }

   public final boolean isPaused() {
      return this.state[6] == 1;
   }

   public final void setPaused(boolean paused) {
      this.state[6] = (short)(paused ? 1 : 0);
   }

   public final short[] getPoint(int x, int y, int dx, int dy) {
      return this.sheet.getPoint(this.state[0], this.state[1], this.state[2], 0, dx, dy, 0, 0, this.state[5]);
   }

   public final short[][] getPoints(int x, int y, int z) {
      return this.sheet.getPoints(this.state[0], this.state[1], this.state[2], 0, 0, 0, 0, this.state[5]);
   }

   public final short[] getRectangle(int x, int y, int dx, int dy) {
      return this.sheet.getRectangle(this.state[0], this.state[1], this.state[2], 0, dx, dy, 0, 0, this.state[5]);
   }

   public final short[][] getRectangles(int x, int y, int z) {
      return this.sheet.getRectangles(this.state[0], this.state[1], this.state[2], 0, 0, 0, 0, this.state[5]);
   }

   public final void paint(Painter painter) {
      this.paintTiles(painter, this.state[10], this.state[11]);
   }

   public final void paintTiles(Painter painter, int x, int y) {
      // Nothing is drawn while slot 9 is non-zero.
      if(this.state[9] == 0) {
         this.sheet.drawSprite(painter, x, y, this.images, this.state[0], this.state[1], this.state[2], 0, this.state[5]);
      }

   }

   // Steps the tick counter and moves on to the next frame once it reaches the frame length.
   public final void advance() {
      // A frame already at or past the frame count makes this a no-op.
      int frameCount = this.getFrameCount();
      if(this.state[2] >= frameCount) {
         return;
      }

      int frameLength = this.sheet.getFrameLength(this.state[0], this.state[1], this.state[2]);
      // Ticking is suspended while slot 6 or slot 7 is non-zero.
      if(this.state[6] != 0 || this.state[7] != 0) {
         return;
      }

      // A frame holds for frameLength + 1 calls. With frameLength 3, the counter runs 0..3 and the
      // frame steps on the fourth call.
      if(this.state[4] >= frameLength) {
         this.state[4] = 0;
         if(this.state[2] < frameCount - 1) {
            ++this.state[2];
            return;
         }

         // On wrap, slot 8 equal to 1 (what setLooping(false) stores) pins the last frame and sets
         // slot 7, so later calls do nothing.
         this.state[2] = 0;
         if(this.state[8] == 1) {
            this.state[2] = (short)(frameCount - 1);
            this.state[4] = (short)frameLength;
            this.state[7] = 1;
         }

         return;
      }

      ++this.state[4];
   }
}
