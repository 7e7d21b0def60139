/*
 * Groups named int constants in one final class. Each is a compile-time constant that Java copies
 * into the classes reading it, so those classes must be recompiled if a value changes. The 98
 * values are all distinct and together fill one unbroken run of consecutive ints.
 */
package jp.solretia.onboard.camera;

public final class ViewIds {
    /**
     * This block is listed roughly by name, not by value. Its values fill the low end of the run
     * and the gaps left in the second block's sequence.
     */
    public static final int book_now = 2131361813;
    public static final int button_minus = 2131361873;
    public static final int button_plus = 2131361875;
    public static final int buyButton = 2131361809;
    public static final int buy_now = 2131361814;
    public static final int buy_with_google = 2131361815;
    public static final int classic = 2131361816;
    public static final int grayscale = 2131361817;
    public static final int holo_dark = 2131361804;
    public static final int holo_light = 2131361805;
    public static final int horizontal = 2131361819;
    public static final int hybrid = 2131361799;
    public static final int imagePause = 2131361865;
    public static final int imagePlay = 2131361862;
    public static final int mainFrame = 2131361871;
    public static final int match_parent = 2131361811;
    public static final int monochrome = 2131361818;
    public static final int normal = 2131361801;
    public static final int none = 2131361800;
    /**
     * The six period-picker unit constants take the six lowest values of the run: Y is lowest,
     * followed by M, D, h, m and s in steps of one.
     */
    public static final int periodpicker_unit_D = 2131361794;
    public static final int periodpicker_unit_M = 2131361793;
    public static final int periodpicker_unit_Y = 2131361792;
    public static final int periodpicker_unit_h = 2131361795;
    public static final int periodpicker_unit_m = 2131361796;
    public static final int periodpicker_unit_s = 2131361797;
    public static final int periodpicker_unitgroup = 2131361877;
    public static final int production = 2131361806;
    public static final int sandbox = 2131361807;
    public static final int satellite = 2131361802;
    public static final int seek_content = 2131361872;
    public static final int selectionDetails = 2131361810;
    public static final int strict_sandbox = 2131361808;
    public static final int terrain = 2131361803;
    public static final int text_comment = 2131361876;
    public static final int text_content = 2131361874;
    public static final int textPause = 2131361866;
    public static final int textPlay = 2131361863;
    public static final int timepicker = 2131361886;
    public static final int vertical = 2131361820;
    public static final int wrap_content = 2131361812;

    /**
     * From here entries mostly rise by one in listing order from containerRect1, with
     * frameCameraActivity one below it. The exceptions are noted below.
     */
    public static final int containerRect1 = 2131361822;
    public static final int containerRect2 = 2131361823;
    public static final int frameCameraActivity = 2131361821;
    public static final int buttonViewMode = 2131361824;
    public static final int buttonMapShow = 2131361825;
    public static final int buttonRecord = 2131361826;
    public static final int imageRecordOff = 2131361827;
    public static final int imageRecordOn = 2131361828;
    public static final int textRecord = 2131361829;
    public static final int textRecordInfo = 2131361830;
    public static final int buttonList = 2131361831;
    public static final int buttonSettings = 2131361832;
    public static final int containerMap = 2131361833;
    public static final int frameListActivity = 2131361834;
    public static final int textSize = 2131361835;
    public static final int textLimit = 2131361836;
    public static final int frameModeForPortrait = 2131361837;
    public static final int frameModeForLandscape = 2131361838;
    public static final int tableList = 2131361839;
    public static final int textNoData = 2131361840;
    public static final int spinnerMode = 2131361841;
    public static final int checkAllDelete = 2131361842;
    public static final int buttonDelete = 2131361843;
    public static final int frameTableRow = 2131361844;
    public static final int textDateTime = 2131361845;
    public static final int textDuration = 2131361846;
    public static final int textFileSize = 2131361847;
    public static final int textError = 2131361848;
    public static final int buttonPlay = 2131361849;
    public static final int checkDelete = 2131361850;
    public static final int frameMapActivity = 2131361851;
    public static final int mapFragment = 2131361852;
    public static final int mapView = 2131361853;
    public static final int frameMap = 2131361854;
    public static final int containerMapView = 2131361855;
    /**
     * frameMapFrame is far below its neighbours, among the first block's low values.
     */
    public static final int frameMapFrame = 2131361798;
    /**
     * These four map-zoom and map-mode constants are listed from highest value to lowest, with
     * buttonMapMode lowest.
     */
    public static final int buttonMapZoomDown = 2131361859;
    public static final int buttonMapZoomUp = 2131361858;
    public static final int frameMapZoom = 2131361857;
    public static final int buttonMapMode = 2131361856;
    public static final int framePlayActivity = 2131361860;
    public static final int framePlay = 2131361861;
    /**
     * Gaps here, such as between framePlay and framePause, are filled by first-block constants
     * like imagePlay and textPlay.
     */
    public static final int framePause = 2131361864;
    public static final int framePreviewParts = 2131361868;
    public static final int textPlayInfo = 2131361867;
    public static final int textPreviewError = 2131361869;
    public static final int seekPreview = 2131361870;
    /**
     * tableStorage through checkSelect rise by one, except that textStorage and frameStorageInfo
     * are listed swapped.
     */
    public static final int tableStorage = 2131361878;
    public static final int editFolder = 2131361879;
    public static final int frameStorageInfo = 2131361881;
    public static final int textStorage = 2131361880;
    public static final int textCapacity = 2131361882;
    public static final int textFree = 2131361883;
    public static final int textCanWrite = 2131361884;
    public static final int checkSelect = 2131361885;
    /**
     * The last three take the top of the run, just above timepicker from the first block.
     */
    public static final int frameUsageCamera = 2131361887;
    public static final int frameUsageIntro = 2131361888;
    public static final int frameUsageLauncher = 2131361889;
}
