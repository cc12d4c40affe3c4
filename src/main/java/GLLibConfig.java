/**
 * Holds library settings as package-level public static fields, grouped by name prefix (math_,
 * text_, sound_, pack_, rms_, tileset_, sprite_, xplayer_, doja_, pathfinding_, pfx_) after a run
 * of general display, timing and key settings. The class contains no logic; its fields only carry
 * starting values. None of them is final, so each is an ordinary mutable static and not a
 * compile-time constant, and any class in the package can read or reassign it at run time. No
 * constructor is declared, so only the implicit package-private default one exists.
 */
class GLLibConfig
{
   /**
    * Starting screen size of 240 by 304. The two values live in separate fields, so code that
    * changes the size has to set both. Anything that copied them earlier, such as a static final
    * computed at class initialization, keeps the old numbers.
    */
   public static int screenWidth           = 240;
   public static int screenHeight          = 304;
   /**
    * The boolean switches from here on are plain fields with no relation enforced between them, so
    * setting one does not adjust any other, even where the names suggest pairs.
    */
   public static boolean useSystemGc               = true;
   /**
    * Starts at zero; as an int it can be set to any value, including a negative one, with no range
    * check in this class.
    */
   public static int lowMemoryLimit        = 0;
   public static boolean useFrameDT                = true;
   public static boolean platformRequestOnExit     = true;
   public static boolean disableNotifyDestroyed    = false;
   public static boolean exitOnFailedAssert        = false;
   public static boolean useRepaintAtResume        = true;
   public static boolean useSafeFillRect           = false;
   public static boolean useDrawLineClippingBug    = false;
   public static boolean useSafeDrawRegion         = true;
   public static boolean useSoftwareDoubleBuffer   = false;
   public static boolean useSoftwareDoubleBufferScaling = false;
   public static boolean useSoftwareDoubleBufferLarge = false;
   
   /**
    * If code derives a period in whole milliseconds from this rate, 25 gives 1000 / 25 = 40, while
    * a value of 30 would truncate to 33.
    */
   public static int FPSLimiter            = 25;
   
   public static boolean useSleepInsteadOfYield     = true;
   public static boolean useCallSerially            = false;
   public static boolean useServiceRepaints         = false;
   public static boolean useFakeInterruptHandling   = false;
   /**
    * Kept as an int independent of useFakeInterruptHandling, which starts false.
    */
   public static    int FakeInterruptThreshold      = 3000;
   
   public static boolean useDrawPartialRGB         = true;
   public static boolean useDrawRGBTranslationFix  = false;
   public static boolean MIDP2forceNonFullScreen   = false;
   public static boolean useNokiaS60SetClipBugfix  = false;
   public static boolean useDrawRGBOffsetFix       = false;
   /**
    * Size value of 16 for the alpha rectangle buffer; alphaRectUseImage below is a separate switch
    * and starts false.
    */
   public static int alphaRectBufferSize           = 16;
   public static boolean alphaRectUseImage         = false;
   public static boolean useFillTriangleSoft       = false;
   
   public static boolean softkeyOKOnLeft        = true;

   /**
    * Key codes start negative: -6 and -7 for the softkeys, -5 for fire, and -1 to -4 for up, down,
    * left and right. MIDP's Canvas gives the number keys the positive codes 48 to 57 (KEY_NUM0 to
    * KEY_NUM9), so these negatives never collide with them. useAbsoluteValueOfKeyCode below is a
    * separate switch, and if code took absolute values, -1 to -7 would become 1 to 7.
    */
   public static int keycodeLeftSoftkey     = -6;
   public static int keycodeRightSoftkey    = -7;
   public static int keycodeFire            = -5;
   public static int keycodeUp              = -1;
   public static int keycodeDown            = -2;
   public static int keycodeLeft            = -3;   
   public static int keycodeRight           = -4;
   
   public static boolean useKeyAccumulation         = true;
   public static boolean useAbsoluteValueOfKeyCode  = false;
   public static boolean useBugFixMultipleKeyPressed= false;
   public static boolean useNativeKeyBehavior       = false;
   
   public static boolean useFlashLightInsteadOfVibration = false;

   /**
    * Both fixed-point bases start at 8, and FIXED_PRECISION further down is another field that is
    * also 8. The three are independent, so changing one leaves the others at 8. Read as a shift, 8
    * means one whole unit equals 1 << 8 = 256, so 100 would become 25600.
    */
   public static int math_fixedPointBase            = 8;
   public static int math_angleFixedPointBase       = 8;
   public static boolean math_AtanUseCacheTable     = true;
   
   public static boolean text_useStringCache        = true;
   public static boolean text_useInternalUTF8Converter      = false;
   public static boolean text_useMultipleTextPacks  = false;
   /**
    * Pack limit of 32, plus a string count kept as a base-two exponent if read that way: 10 then
    * stands for 1 << 10 = 1024, and raising it by one doubles that.
    */
   public static int text_maxPacks                  = 32;
   public static int text_maxStringsLog2            = 10;
   
   public static boolean sound_enable               = true;
   /**
    * Channel count of 2. As an int, any value can be set here, and nothing in this class checks it
    * against sound_enable.
    */
   public static int sound_numberOfChannels          = 2;   
   public static boolean sound_enableThread         = true;
   public static boolean sound_useSynchronization   = false;
   public static boolean sound_useJSR135            = true;
   public static boolean sound_useCachedPlayers     = false;
   public static boolean sound_useRealizedPlayers   = false;
   public static boolean sound_usePrefetchedPlayers = false;
   public static boolean sound_useSetMediaTimeBeforePlay = true;
   public static boolean sound_useFakeMediaDuration      = false;
   public static boolean sound_useFreeChannelOnStop      = true;
   public static boolean sound_useStopSoundsOnInterrupt  = true;
   public static boolean sound_useSetLevel               = true;
   public static boolean sound_allowURLCreation          = false;
   public static boolean sound_forcePromptOnURLLoad      = false;
   public static boolean sound_debugVerbose              = false;
   public static boolean sound_usePlayerListener         = false;
   
   /**
    * Buffer size value of 256. The pack_ switches after it all start false except
    * pack_supportLZMADecompression.
    */
   public static int pack_skipbufferSize    = 256;         
   public static boolean pack_keepLoaded            = false;       
   public static boolean pack_dbgDataAccess         = false;            
   public static boolean pack_useBlackBerryGZipDecompression = false;
   public static boolean pack_supportLZMADecompression = true;
   public static boolean pack_useSDCard             = false;              
   
   public static boolean rms_usePackRead            = false;
   public static boolean rms_useSharing             = false;
   /**
    * Starts at -1, like TMP_ALT_BUFFER_SIZE and the doja_ScratchPad_ values. -1 cannot be a real
    * record length, so code reading it has to handle the negative case apart from real sizes.
    */
   public static int rms_maxRecordSize              = -1;
   public static boolean rms_disableScratchPad      = false;          
                                
   public static boolean tileset_useTileShift       = true;
   public static int tileset_maxLayerCount          = 5;
   public static boolean tileset_useIndexAsShort    = true;
   public static boolean tileset_usePixelEffects    = false;
   public static boolean tileset_useClip            = false;

   /**
    * The animation rate of 25 matches FPSLimiter's starting value, but the two are separate fields
    * and do not follow each other when one changes.
    */
   public static int sprite_animFPS                 = 25;
   public static boolean sprite_noFrameSkip         = true;
   /**
    * Palette limit of 16 and flip count of 3. TMP_BUFFER_SIZE, TMP_ALT_BUFFER_SIZE and
    * PNG_BUFFER_SIZE after them are plain int sizes with no check here that they fit available
    * memory.
    */
   public static int MAX_SPRITE_PALETTES            = 16;
   public static int MAX_FLIP_COUNT                 = 3;
   public static int TMP_BUFFER_SIZE                = 28192;
   public static int TMP_ALT_BUFFER_SIZE            = -1;
   public static int PNG_BUFFER_SIZE                = 256;
   public static int FIXED_PRECISION                = 8;
   
   public static boolean sprite_useNokiaUI                      = false;
   public static boolean sprite_useDynamicPng                   = false;
   public static boolean sprite_usePrecomputedCRC               = false;
   public static boolean sprite_useBSpriteFlags                 = true;
   public static boolean sprite_useCreateRGB                    = true;
   public static boolean sprite_useGifHeader                    = false;
   public static boolean sprite_useLoadImageWithoutTransf       = false;
   public static boolean sprite_useTransfRot                    = false;
   public static boolean sprite_useTransfFlip                   = true;
   public static boolean sprite_useTransMappings                = true;
   public static boolean sprite_usePrecomputedFrameRect         = true;
   public static boolean sprite_useDynamicTransformBuffer       = false;
   public static boolean sprite_useBugFixImageOddSize            = false;
   public static boolean sprite_useDrawRegionClipping            = false;
   public static boolean sprite_useNokia7650DrawPixelBug         = false;
   public static boolean sprite_drawPixelClippingBug             = false;
   public static boolean sprite_fillRoundRectBug                 = false;
   public static boolean sprite_drawRegionFlippedBug             = false;
   public static boolean sprite_useDrawStringSleep              = false;
   /**
    * Int value of 1 kept alongside sprite_useDrawStringSleep, which starts false.
    */
   public static int SLEEP_DRAWSTRINGB                            = 1;
   public static boolean sprite_useCreateRGBTransparencyBug      = false;
   public static boolean sprite_drawRGBTransparencyBug           = false;
   public static boolean sprite_getRGBTransparencyBug            = false;
   public static boolean sprite_getRGBLimitedColorDepth          = false;
   public static boolean sprite_useA870CreateRGBTransparencyFix  = false;
   public static boolean sprite_useSingleDirectGraphics          = false;
   public static boolean sprite_useSingleImageForAllModules      = false;
   public static boolean sprite_fpsRegion                        = false;
   public static boolean sprite_useCacheFlipXY                   = false;
   public static boolean sprite_allowRAWSprites                  = false;
   public static boolean sprite_ModuleMapping_useModuleImages    = true;
   
   public static boolean sprite_useCacheRGBArrays                = false;
   public static boolean sprite_useManualCacheRGBArrays          = false;
   public static boolean sprite_RGBArraysUseDrawRGB              = true;
   public static boolean useDrawRGBClipNotOnScreenBugFix         = false;
   public static boolean sprite_useTruncatedRGBBuffer            = false;
   public static boolean sprite_useSkipFastVisibilityTest        = false;//used only with sprite_useTruncatedRGBBuffer
     
   public static boolean sprite_useModuleMapping                 = true;
   /**
    * Mapping limit of 16, the same starting value as MAX_SPRITE_PALETTES but set independently.
    */
   public static int MAX_MODULE_MAPPINGS                         = 16;
   public static boolean sprite_useSingleArrayForFMAF            = false;
   public static boolean sprite_useExternImage                   = false;
   public static boolean sprite_useModuleDataOffAsShort          = false;
   public static boolean sprite_useCachePool                     = false;
   public static boolean sprite_useSingleFModuleCache            = false;//used only with sprite_useCachePool
   
   /**
    * Of the six pixel-format switches, only sprite_usePixelFormat1555 starts true.
    */
   public static boolean sprite_usePixelFormat8888               = false;
   public static boolean sprite_usePixelFormat0888               = false;
   public static boolean sprite_usePixelFormat4444               = false;
   public static boolean sprite_usePixelFormat1555               = true;
   public static boolean sprite_usePixelFormat0565               = false;
   public static boolean sprite_usePixelFormat0332               = false;
   
   /**
    * Of the seven indexed encode formats, all but sprite_useEncodeFormatI256 start true.
    */
   public static boolean sprite_useEncodeFormatI2                = true;
   public static boolean sprite_useEncodeFormatI4                = true;
   public static boolean sprite_useEncodeFormatI16               = true;
   public static boolean sprite_useEncodeFormatI64RLE            = true;
   public static boolean sprite_useEncodeFormatI127RLE           = true;
   public static boolean sprite_useEncodeFormatI256RLE           = true;
   public static boolean sprite_useEncodeFormatI256              = false;
   
   /**
    * Of the three A256 formats, only sprite_useEncodeFormatA256_I256RLE starts true.
    */
   public static boolean sprite_useEncodeFormatA256_I64RLE       = false;
   public static boolean sprite_useEncodeFormatA256_I127RLE      = false;
   public static boolean sprite_useEncodeFormatA256_I256RLE      = true;
   
   public static boolean sprite_useNonInterlaced                 = false;
   
   
   //Parametrized Structure
   public static boolean sprite_useModuleXY                             = false;
   /**
    * sprite_useModuleXY above starts false while this Short form starts true. The fields are
    * independent, so nothing here makes one follow the other.
    */
   public static boolean sprite_useModuleXYShort                        = true;
   public static boolean sprite_useModuleWHShort                        = true;
   public static boolean sprite_useIndexExFmodules                      = true;
   public static boolean sprite_useFMOffShort                           = true;
   /**
    * The sprite_alwaysBs fields here and further down all start false, while the Short and IndexEx
    * switches around them start true.
    */
   public static boolean sprite_alwaysBsNfm1Byte                        = false;
   public static boolean sprite_useFMPalette                            = false;
   public static boolean sprite_useHyperFM                              = true;
   public static boolean sprite_alwaysBsNoFmStart                       = false;
   public static boolean sprite_useAfOffShort                           = true;
   public static boolean sprite_alwaysBsNoAfStart                       = false;
   public static boolean sprite_useIndexExAframes                       = true;
   /**
    * Of the three operation switches, only sprite_useOperationRect starts true.
    */
   public static boolean sprite_useOperationRecord                      = false;
   public static boolean sprite_useOperationRect                        = true;
   public static boolean sprite_useOperationMark                        = false;
   public static boolean sprite_useModuleUsageFromSprite                = false;
   public static boolean sprite_fontUseOneFramePerLetter                = false;
   public static boolean sprite_fontBackslashChangePalette              = true;//if false, then palette changes in Text are not processed
   public static boolean sprite_fontDisableUnderlineBoldEffect          = false;
   public static boolean sprite_fontDisableBackslashChangePaletteEffect = false;
   
   public static boolean sprite_useResize                               = false;
   
   /**
    * Unlike the boolean use- fields, this one is an int starting at 16, so code reads it as a
    * number rather than testing it as a flag.
    */
   public static int sprite_useGenPalette                               = 16;
   public static boolean sprite_useMultipleModuleTypes                  = true;
   public static boolean sprite_useModuleColorAsByte                    = false;   
   public static boolean sprite_useOriginalDrawRect                     = false;
   public static boolean sprite_useFrameRects                           = true;
   public static boolean sprite_alwaysBsSkipFrameRc                     = false;
   public static boolean sprite_useFrameCollRC                          = false;
   public static boolean sprite_useDeactivateSystemGc                   = false;
   /**
    * All six sprite_debug fields start false.
    */
   public static boolean sprite_debugLoading                            = false;
   public static boolean sprite_debugErrors                             = false;
   public static boolean sprite_debugUsedMemory                         = false;
   public static boolean sprite_debugModuleUsage                        = false;
   public static boolean sprite_debugColision                           = false;
   public static boolean sprite_debugTogglePaintModule                  = false;

//New Sprite Text Rendering Caching Method
   public static boolean sprite_newTextRendering                        = true;
   public static boolean sprite_bufferTextPageFormatting                = false; //Option to use text wrapping commands with MAX_WRAP_TEXT_INFO
   public static int MAX_WRAP_TEXT_INFO                                 = 300;

   public static boolean sprite_useDynamicPaletteBlendingCache          = true;
   
   public static boolean sprite_useBitmapFont                           = false;
   public static boolean sprite_useSystemFont                           = false;
      
   public static boolean sprite_useCacheEffectReflection                = false;
   public static boolean sprite_useCachedFrames                         = false;
   public static boolean sprite_useCacheFramesWithCustomBlit            = false;
   public static boolean sprite_allowPixelArrayGraphics                 = false;
  
   public static boolean sprite_animStillDrawWhenOver                   = true;
   public static boolean sprite_animDurationZeroAsInfinite              = true;
//XPlayer
   public static int xplayer_XPLAYER_VERSION                            = 1;
   public static boolean xplayer_ENABLE_DEBUG                           = true;
   public static boolean xplayer_ENABLE_TIMEOUT                         = false;
   /**
    * 30*1000 evaluates to 30000, which read as milliseconds is 30 seconds. It sits beside
    * xplayer_ENABLE_TIMEOUT, which starts false.
    */
   public static int xplayer_CONN_TIMEOUT                               = 30*1000;
   public static boolean xplayer_HTTP_NO_CANCEL                         = false;
   public static boolean xplayer_USE_HTTP_POST                          = false;
   public static boolean xplayer_CARRIER_USSPRINT                       = false;
   public static boolean xplayer_CARRIER_USNEXTEL                       = false;
   /**
    * Of the six carrier switches (USSPRINT, USNEXTEL, the two USCINGULAR ones, USVIRGIN and
    * MXTELCEL), only xplayer_CARRIER_USCINGULAR_ORANGE starts true.
    */
   public static boolean xplayer_CARRIER_USCINGULAR_ORANGE              = true;
   public static boolean xplayer_CARRIER_USCINGULAR_BLUE                = false;
   public static boolean xplayer_CARRIER_USVIRGIN                       = false;
   public static boolean xplayer_ENABLE_M7_SUPPORT                      = false;
   public static boolean xplayer_CARRIER_MXTELCEL                       = false;
   public static boolean xplayer_USE_BUG_FIX_MESSAGE_SIZE               = false;
   public static boolean xplayer_ENABLE_MULTIPLAYER                     = false;
   public static boolean xplayer_ENABLE_DUAL_TCP                        = false;
   public static boolean xplayer_ENABLE_PLAYER_SPECIFIC_DATA            = false;
   public static boolean xplayer_ENABLE_FIND_PLAYER                     = false;
   /**
    * 7 * 1000 evaluates to 7000, which in milliseconds is 7 seconds, under a quarter of the 30000
    * in xplayer_CONN_TIMEOUT.
    */
   public static int xplayer_KEEP_ALIVE_TIME                            = 7 * 1000;
      
   //DoJa
   public static int doja_ScratchPad_EOF                = -1;
   /**
    * All three doja_ScratchPad_ values, including the EOF one above, start at -1, so they cannot
    * be told apart until set to distinct values.
    */
   public static int doja_ScratchPad_SaveGameFile       = -1;
   public static int doja_ScratchPad_CreditsFile        = -1;
   
   /**
    * NoError is -1, below the error codes 0, 1 and 4, so a test for a negative value separates
    * success from every listed error. The codes 2 and 3 are not assigned here.
    */
   public static int doja_Network_NoError               = -1;
   public static int doja_Network_ErrorNoNetwork        = 0;
   public static int doja_Network_ErrorNoNetworkAccess  = 1;
   public static int doja_Network_ErrorNoCredits        = 4;
   
   //PathFinding
   public static int pathfinding_MaxNode = 400;
   public static boolean pathfinding_Debug = false;

   //Post effects
   public static boolean pfx_useScreenBuffer                       = false;//Use Software Screenbuffer for screen copy
   /**
    * Of the full-screen effects, Blur, Blend and Multiplicative start true, while Additive and
    * Subtractive start false.
    */
   public static boolean pfx_useFullScreenEffectBlur               = true;
   public static boolean pfx_useFullScreenEffectBlend              = true;
   public static boolean pfx_useFullScreenEffectAdditive           = false;
   public static boolean pfx_useFullScreenEffectSubtractive        = false;
   public static boolean pfx_useFullScreenEffectMultiplicative     = true;
   public static boolean pfx_useEffectGlow                         = true;
   public static boolean pfx_glowUseOneBuffer                      = false;
   /**
    * The sprite effects all start true except Reflection.
    */
   public static boolean pfx_useSpriteEffectAdditive               = true;
   public static boolean pfx_useSpriteEffectMultiplicative         = true;
   public static boolean pfx_useSpriteEffectGrayscale              = true;
   public static boolean pfx_useSpriteEffectShine                  = true;
   public static boolean pfx_useSpriteEffectBlend                  = true;
   public static boolean pfx_useSpriteEffectScale                  = true;
   public static boolean pfx_useSpriteEffectReflection             = false;
}
