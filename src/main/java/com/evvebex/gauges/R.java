package com.evvebex.gauges;

public final class R
{
  private R()
  {
  }
  
  public static final class styleable 
  {
    private styleable()
    {
    }
    
     public static final int[] ScGauges = new int[] 
    {  
    	R.attr.angleStart, R.attr.angleSweep, 
    	R.attr.bottom, R.attr.fillArea, R.attr.fillMode, R.attr.haloSize, R.attr.left, 
    	R.attr.maxHeight, R.attr.maxWidth, R.attr.notches, R.attr.notchesColor, 
    	R.attr.notchesColors, R.attr.notchesColorsMode, R.attr.notchesLength,
        R.attr.notchesPosition, R.attr.notchesSize, R.attr.orientation, 
        R.attr.pathTouchable, R.attr.pointerColor, R.attr.pointerColors,
        R.attr.pointerColorsMode, R.attr.pointerRadius, R.attr.pointerSelectMode, 
        R.attr.progressColor, R.attr.progressColors, R.attr.progressColorsMode,
        R.attr.progressSize, R.attr.right, R.attr.roundedLine, R.attr.snapToNotches, 
        R.attr.strokeColor, R.attr.strokeColors, R.attr.strokeColorsMode, R.attr.strokeSize, 
        R.attr.textAlign, R.attr.textColor, R.attr.textColors, R.attr.textColorsMode, 
        R.attr.textPosition, R.attr.textSize, R.attr.textTokens, R.attr.textUnbend, 
    	R.attr.top, R.attr.value
    };
    
    public static final int ScGauges_angleStart = 0;
    public static final int ScGauges_angleSweep = 1;
    public static final int ScGauges_bottom = 2;    
    public static final int ScGauges_fillArea = 3;
    public static final int ScGauges_fillMode = 4;
    public static final int ScGauges_haloSize = 5;    
    public static final int ScGauges_left = 6;    
    public static final int ScGauges_maxHeight = 7;
    public static final int ScGauges_maxWidth = 8;
    public static final int ScGauges_notches = 9;
    public static final int ScGauges_notchesColor = 10;
    public static final int ScGauges_notchesColors = 11;
    public static final int ScGauges_notchesColorsMode = 12;
    public static final int ScGauges_notchesLength = 13;
    public static final int ScGauges_notchesPosition = 14;
    public static final int ScGauges_notchesSize = 15;
    public static final int ScGauges_orientation = 16;
    public static final int ScGauges_pathTouchable = 17;
    public static final int ScGauges_pointerColor = 18;
    public static final int ScGauges_pointerColors = 19;
    public static final int ScGauges_pointerColorsMode = 20;
    public static final int ScGauges_pointerRadius = 21;
    public static final int ScGauges_pointerSelectMode = 22;
    public static final int ScGauges_progressColor = 23;
    public static final int ScGauges_progressColors = 24;
    public static final int ScGauges_progressColorsMode = 25;
    public static final int ScGauges_progressSize = 26;
    public static final int ScGauges_right = 27;
    public static final int ScGauges_roundedLine = 28;
    public static final int ScGauges_snapToNotches = 29;
    public static final int ScGauges_strokeColor = 30;
    public static final int ScGauges_strokeColors = 31;
    public static final int ScGauges_strokeColorsMode = 32;
    public static final int ScGauges_strokeSize = 33;
    public static final int ScGauges_textAlign = 34;
    public static final int ScGauges_textColor = 35;
    public static final int ScGauges_textColors = 36;
    public static final int ScGauges_textColorsMode = 37;
    public static final int ScGauges_textPosition =  38;
    public static final int ScGauges_textSize = 39;
    public static final int ScGauges_textTokens = 40;
    public static final int ScGauges_textUnbend = 41;
    public static final int ScGauges_top = 42;
    public static final int ScGauges_value = 43;
  }
  
  public static final class attr 
  {
    private attr()
    {
    }
    
    public static final int angleStart = 0x7f040029;
    public static final int angleSweep = 0x7f04002a;
    public static final int bottom = 0x7f040040;
    public static final int fillArea = 0x7f04009d;
    public static final int fillMode = 0x7f04009e;
    public static final int haloSize = 0x7f0400af;
    public static final int left = 0x7f0400fe;    
    public static final int maxHeight = 0x7f04010e;    
    public static final int maxWidth = 0x7f04010f;
    public static final int notches = 0x7f040116;
    public static final int notchesColor = 0x7f040117;
    public static final int notchesColors = 0x7f040118;    
    public static final int notchesColorsMode = 0x7f040119;
    public static final int notchesLength = 0x7f04011a;
    public static final int notchesPosition = 0x7f04011b;
    public static final int notchesSize = 0x7f04011c;
    public static final int orientation = 0x7f04011e;
    public static final int pathTouchable = 0x7f04012c;
    public static final int pointerColor = 0x7f04012d;
    public static final int pointerColors = 0x7f04012e;
    public static final int pointerColorsMode = 0x7f04012f;
    public static final int pointerRadius = 0x7f040130;
    public static final int pointerSelectMode = 0x7f040131;
    public static final int progressColor = 0x7f040139;
    public static final int progressColors = 0x7f04013a;
    public static final int progressColorsMode = 0x7f04013b;
    public static final int progressSize = 0x7f04013c;
    public static final int right = 0x7f040144;
    public static final int roundedLine = 0x7f040146;
    public static final int snapToNotches = 0x7f040154;
    public static final int strokeColor = 0x7f040161;
    public static final int strokeColors = 0x7f040162;
    public static final int strokeColorsMode = 0x7f040163;
    public static final int strokeSize = 0x7f040164;
    public static final int textAlign = 0x7f040180;
    public static final int textColor = 0x7f04018a;
    public static final int textColors = 0x7f04018e;
    public static final int textColorsMode = 0x7f04018f;
    public static final int textPosition = 0x7f040190;    
    public static final int textSize = 0x7f040191;
    public static final int textTokens = 0x7f040192;
    public static final int textUnbend = 0x7f040193;
    public static final int top = 0x7f0401af;
    public static final int value = 0x7f0401b4;
  }
  
  public static final class id
  {
    private id()
    {
    }
   
    public static final int both = 0x7f09002e;
    public final static int center = 0x7f09003b;
    public final static int custom = 0x7f09004b;
    public final static int draw = 0x7f09005a;
    public final static int gradient = 0x7f090070;
    public final static int horizontal = 0x7f090073;
    public final static int inside = 0x7f09007f;
    public final static int left = 0x7f090088;
    public final static int middle = 0x7f090093;
    public final static int nearest = 0x7f090098;
    public final static int none = 0x7f09009a;
    public final static int outside = 0x7f0900a0;
    public final static int over = 0x7f0900a1;
    public final static int right = 0x7f0900b3;
    public final static int solid = 0x7f0900d7;
    public final static int stretch = 0x7f0900e1;
    public final static int vertical = 0x7f0900ff;
  }
}
