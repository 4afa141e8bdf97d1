/*
 * Collects the string keys, action strings and a few fixed values that the code shares, so that
 * whatever writes an entry and whatever reads it use one spelling. Every field is a compile-time
 * constant of an interface, so the compiler copies its value into each class that reads it, and a
 * changed value only reaches callers once they are rebuilt. Several differently named constants
 * hold the same string, and such names then address the same entry of any map they index. Besides
 * keys, it holds special service numbers, URL query prefixes, network test outcome words, and a
 * nested group of video stream keys.
 */
package com.valvirex.shared.call;

/**
 * Because this is an interface, every field is implicitly public, static and final, so the
 * modifiers written below add nothing. A class that implements CallConst can use the names without
 * qualifying them.
 */
public interface CallConst {
	
	//标记终特殊号码到客服
	public static final String CUSTOMER_SERVICE_NUMBER = "288288";
	/**
	 * The string constant on the line above and this int hold the same digits, 288288. Nothing
	 * ties the two together, so editing one alone leaves the text and numeric forms disagreeing.
	 */
	public static final int CUSTOMER_SERVICE_ID = 288288;
	/**
	 * Same pairing as the customer service pair: 188188 as text here and as an int on the next
	 * line, kept in step by hand.
	 */
	public static final String CLOUD_VIDEO_SERVICE_NUMBER = "188188";
	public static final int CLOUD_VIDEO_SERVICE_ID = 188188;
	/**
	 * Unlike the entries around it, this is a whole value with a colon-separated prefix rather
	 * than a field name, so it is not interchangeable with the KEY_ constants.
	 */
	public static final String CONTENT_SHARE_MAX_LIMIT = "SIG:479";

	// 广播常量
	public static final String ACTION_BROADCAST_CALL = "jalrovik.floatcall.action";
	
	/**
	 * KEY_CALLADD_URI and KEY_URI both hold "uri", so the two are interchangeable as keys. A value
	 * stored under one is read back under the other.
	 */
	public static final String KEY_CALLADD_URI = "uri";
	
	public static final String KEY_CLIENT_ID = "clientId";
	/**
	 * KEY_CALLMODE ("callmode") and KEY_CALL_MODE ("call_mode") are different strings despite
	 * their near-identical names, so a value put under one is not found under the other.
	 */
	public static final String KEY_CALLMODE = "callmode";
	public static final String KEY_DISPLAYNAME = "displayname";
	/**
	 * KEY_CALL_INDEX ("callIndex") and KEY_CALL_NINDEX ("call_index") are likewise distinct keys,
	 * not aliases.
	 */
	public static final String KEY_CALL_INDEX = "callIndex";
	public static final String KEY_OLD_CALL_INDEX = "oldCallIndex";
	public static final String KEY_CALL_TYPE = "callType";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TEL = "tel";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_URI = "uri";
	public static final String KEY_CALL_URILIST = "urilist";
	public static final String KEY_DST_URI_LIST = "dstUrilist";
	public static final String KEY_CALL_IS_DIALOUT = "isDialOut";
	public static final String KEY_CALL_NUMBER = "callNumber";
	public static final String KEY_CALL_IS_REPLACE = "replace";
	public static final String KEY_CALL_EVENT_TYPE = "callEventType";
	
	public static final String KEY_CALL_EVENT_CONTENT = "content";
	
	/**
	 * The strings are rosterLength and rosterStart, not the words in the constant names, so always
	 * refer to the constants rather than to strings guessed from the names.
	 */
	public static final String KEY_CALL_LENGTH = "rosterLength";
	public static final String KEY_CALL_STARTINDEX = "rosterStart";
	
	 public static final String KEY_CALL_ONROSTER = "rosterinfo"; 
	 public static final String KEY_CALL_OTHER = "callOther"; 
	 public static final String KEY_CALL_SCHEMA_UID = "uid"; 
	 public static final String KEY_SCHEMA_ACTIONSTRING = "actionString";
	 public static final String KEY_APSHARE_LOCALIP = "apsharelocalIp";
	 public static final String KEY_APSHARE_UPDATEPARAM = "apupdateparam";

	 public static final String KEY_RENDER_SAMPLERATE = "renderSampleRate";
	 public static final String KEY_CAPTURE_SAMPLERATE = "captureSampleRate";
	 public static final String KEY_AI_PARAM= "aiParam";
	 public static final String KEY_ENABLE_ANNOTATION= "enableAnnotation";
	 /**
	  * "state" is also the value of KEY_STATE. The next two constants repeat KEY_IS_START
	  * ("isStart") and KEY_REASON ("reason"), so annotation entries and general entries placed in
	  * one map overwrite each other under these keys.
	  */
	 public static final String KEY_ANNOTATION_STATE= "state";
	 public static final String KEY_ANNOTATION_IS_START = "isStart";
	 public static final String KEY_ANNOTATION_REASON= "reason";
	 public static final String KEY_ANNOTATION_IDLE_REASON= "annotationReason";
	 public static final String KEY_ANNOTATION_GLOBAL_REASON= "globalReason";
	 public static final String KEY_ANNOTATION_URL= "url";
	 public static final String KEY_WHITEBOARD_REASON= "whiteboardReason";
	 public static final String KEY_WHITEBOARD_DATA = "whiteboardData";

	 // customer layout
	 public static final String KEY_CUSTOMLAYOUT_LAYOUTMODE = "layoutMode";
	 /**
	  * The layout mode key on the line above holds "layoutMode", the same string as
	  * KEY_LAYOUT_MODE further down, so both constants name one entry.
	  */
	 public static final String KEY_CUSTOMLAYOUT_LAYOUTELEMENTS = "layoutElements";
	 public static final String KEY_CUSTOMLAYOUT_IMMEDIATE = "immediate";
	 public static final String KEY_CUSTOMLAYOUT_FORCEUPDATE = "forceUpdate";

	 /**
	  * Despite the AE_LOG prefix, the string is just "path", so it matches any other entry keyed
	  * "path".
	  */
	 public static final String KEY_AE_LOG_FOLDER_PATH = "path";

	 public static final String KEY_CALL_CUSTOMLAYOUTINFO = "customLayoutInfo";
	 
	 public static final String KEY_NCONSOLE_AUDIO_CONFIG = "nConsoleAudioConfig";
	 
	/**
	 * The ACTION_ constants are dotted action strings rather than camelCase keys. The two
	 * broadcast actions share a jalrovik prefix, while the answer actions below do not.
	 */
	public final static String ACTION_BROADCAST_IM = "jalrovik.im.action";
	public final static String ACTION_START_ANSWER = "start.answer.action";
	public final static String ACTION_PUBLIC_ANSWER = "public.answer.action";
	public final static String ACTION_ANSWER_PUBLIC_EVALUATION = "public.answer.evaluation.action";
	public final static String ACTION_SIGN_ANSWER_LABEL = "show.sign.answer.label.action";

	public static final String KEY_CALL_FROM_BG = "callFromBg";
	public static final String KEY_COMMON_STR = "commonStr";

	public static final String KEY_PEERTYPE = "peertype";
	public static final String KEY_CALL_ADDED_URIS = "call_added_uris";

	public static final String KEY_SCHEDULED_EVENTID = "scheduledEventId";
	/**
	 * KEY_LIVE_ID ("liveId") and KEY_LIVE_NID ("live_id") are two separate keys; reading with the
	 * wrong one finds nothing.
	 */
	public static final String KEY_LIVE_ID = "liveId";
	public static final String KEY_INFORMATION = "information";
	
	
	public final static String KEY_FROM_SCHEMA = "fromSchema";
	
	public final static String KEY_HOLDING_TITLE = "holdMeetingTitle";
	public final static String KEY_HOLDING_URL = "holdMeetingUrl";
	public final static String KEY_ONHOLD_INFO = "onholdInfo";
	/**
	 * KEY_CALL_IS_GROUP_VC holds "isGroupVc", which differs from KEY_GROUP_VC ("group_vc") further
	 * down.
	 */
	public final static String KEY_CALL_IS_GROUP_VC = "isGroupVc";
	public final static String KEY_CALL_IS_VIRTUAL_CONFERENCE = "isVirtualConference";
	public final static String KEY_CALL_VIRTUAL_CONFERENCE_NAME = "virtualConferenceName";
	
	public final static String KEY_ONROSTER_PARTICIPANT_NUM = "participantNum";

	public final static String KEY_ROOM_NUMBER = "roomNumber";
	public final static String KEY_ROOM_PWD = "roomPwd";
	public final static String KEY_ROOM_TOPIC = "topic";
	public final static String KEY_HOST_PWD = "hostPwd";
	public final static String KEY_ROOM_ACCESSSERVER = "accessServer";
	/**
	 * The room keys and the URL_CONTENT_ prefixes below share their words (topic,
	 * quitWhenCallFinish, autoAudioMute and the video mute word). The key form has no "=", while
	 * the prefix form ends in one.
	 */
	public final static String KEY_ROOM_QUITWHENCALLFINISH = "quitWhenCallFinish";
	public final static String KEY_ROOM_AUTOAUDIOMUTE = "autoAudioMute";
	public final static String KEY_ROOM_AUOVIDEOMUTE = "autoVideoMute";
	public final static String KEY_CALLER_NUMBER="caller_number";
	
	public static final String KEY_CALL_INFO = "callInfo";
	public static final String KEY_REMOTE_NAME = "remoteName";
	public static final String KEY_REQUESTS = "videoStreamRequests";
	public static final String KEY_VIDEO_STATUS_CHANGE = "videoStatus";
	public static final String KEY_CALL_MODE = "call_mode";
	public final static String KEY_CALL_WITH_SETTING = "callWithSetting";

	public static final String KEY_IPC = "ipc";
	
	/**netWork info**/
	public static final String KEY_NETWORK_TEST_SUCCESS = "OK";
	/**
	 * The KEY_NETWORK_TEST_ entries hold outcome words rather than map keys: OK on the line above,
	 * then four other uppercase words here and below.
	 */
	public static final String KEY_NETWORK_TEST_FAIL = "FAILURE";
	public static final String KEY_NETWORK_TEST_ETIMEOUT = "TIMEOUT";
	public static final String KEY_NETWORK_TEST_EOTHER = "UNPARSABLE_RESPONSE";
	public static final String KEY_NETWORK_TEST_EUNREACHABLE = "UNREACHABLE";
	
	public final static String KEY_STREAM_TYPE = "streamType";
	public final static String KEY_WIDTH = "width";
	public final static String KEY_HEIGHT = "height";
	public final static String KEY_FRAMERATE = "framerate";
	public final static String KEY_LOGIN_TYPE = "loginType";
	public final static String KEY_USER_NAME = "username";
	public final static String KEY_USER_PWD = "userpwd";
	/**
	 * The string is layoutOffset although the constant name has no LAYOUT in it.
	 */
	public final static String KEY_OFFSET = "layoutOffset";
	public final static String KEY_LAYOUT_MODE = "layoutMode";
	public final static String KEY_SORT_LAYOUT_INFO = "sortLayoutInfo";
	public final static String KEY_IS_START = "isStart";
	public final static String KEY_LAYOUT_HAS_VIDEO_CONTENT = "hasVideoContent";
	public final static String KEY_LAYOUT_SHOW_CONTENT = "isShowContent";
	public final static String KEY_ISLANDSCAPE = "isLandscape";
	/**layout info*/
	public final static String KEY_LAYOUTINFOS = "layoutInfos";

	/*登录*/
	public static final String KEY_LOGIN_PATH = "loginPath";
	public static final String KEY_MATRIXAPPLICATIONSERVER = "matrixApplicationServer";
	
	public static final String KEY_SOCKET_PROXY = "socket_proxy";
	
	public static final String KEY_DEBUG_NOCC = "nocallcontrol";
	
	public final static String KEY_CALL_IS_ACCEPTED = "isAccepted";
	public final static String KEY_CALL_IS_SVC_OR_HARD = "isSvcOrHard";
	public static final String KEY_REMOTE_URI = "remoteUri";
	public static final String KEY_CONTENT_RESTURL = "contentRestURL";
	public static final String KEY_VIDEO_STREAM_INFO = "videoStreamInfo";//stream info
	public static final String KEY_STATE = "state";
	public static final String KEY_CALL_SETTING_AUDIO_MUTE = "callSettingAudioMute";
	public static final String KEY_CALL_SETTING_VIDEO_MUTE = "callSettingVideoMute";
	public static final String KEY_EXCEPTION = "exception";
	public static final String KEY_IS_SUBSCRIBE = "isSubscribe";
	public static final String KEY_SUBSCRIBE_INOUT_REMINDER = "subscribeInoutReminder";
	
	/*静音扬声器*/
	public static final String KEY_MUTE_SPEAKER = "muteSpeaker";
	/**
	 * The strings are the generic isPlay and filePath, not words matching the BUZZER names.
	 */
	public static final String KEY_BUZZER_STATE = "isPlay";
	public static final String KEY_BUZZER_NAME = "filePath";

	public static final String KEY_ENABLEFACEDETECT = "enableFaceDetect";


	public static final String KEY_MEETING_NUMBER = "meetingNumber";
	public static final String KEY_VC_NUMBER = "vcnumber";
	
	public static final String KEY_WITHMCUDETECT = "withMcuDetect";

    public static final String KEY_MEETING_ID = "meetingId";
	
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_LIVE_NID = "live_id";
	
	public static final String KEY_CHAIRMANMODE = "chairmanMode";
	public static final String KEY_CHAIRMANURI = "chairmanUri";
	public static final String KEY_PARSE_CHAIRMAN_MODE = "parse_chairman_mode";
	public static final String KEY_SOURCE_ID = "sourceId";
	public static final String KEY_SOURCE_KEY = "datasourceKey";
	
	/**
	 * joinMeeting is a bare word with no "=". Each URL_CONTENT_ entry after it ends in "=" and
	 * takes its value appended, e.g. URL_CONTENT_NUMBER + "1001" gives number=1001. How the pieces
	 * are joined together is left to the caller.
	 */
	public final static String  URL_CONTENT_JOIN_ROOM = "joinMeeting";
	public final static String  URL_CONTENT_NUMBER = "number=";
	public final static String  URL_CONTENT_NAME = "displayName=";
	public final static String  URL_CONTENT_TOPIC = "topic=";
	public final static String  URL_CONTENT_PWD = "pwd=";
	public final static String  URL_CONTENT_ACCESSSERVER = "accessServer=";
	public final static String  URL_CONTENT_QUITWHENCALLFINISH = "quitWhenCallFinish=";
	public final static String  URL_CONTENT_AUTOAUDIOMUTE = "autoAudioMute=";
	public final static String  URL_CONTENT_AUOVIDEOMUTE = "autoVideoMute=";
	
	public static final String KEY_EXPIREDTIME = "expiredTime";
	public static final String KEY_SECURITYKEY = "securityKey";

	public static final String KEY_REASON = "reason";

	public static final String KEY_VALUE = "value";
	
	public static final String KEY_NOTIFICATION_VALUES = "notificationValues";

	public static final String KEY_CONFIG = "config";
	
	public static final String KEY_NOFITICATION_TYPE = "notificationType";
	public static final String KEY_APPEND = "append";
	/**
	 * KEY_LOCALTYPE ("localType") and KEY_LOCAL_TYPE ("local_type") are different strings, so the
	 * two are not interchangeable.
	 */
	public static final String KEY_LOCALTYPE = "localType";
	public static final String KEY_CONFROLE = "confRole";

	public static final String KEY_LOCAL_ADDRESS = "localAddress";

    public static final String KEY_PARTICIPANTS_COUNT = "participantsCount";
    /**
     * "participantId" is also VideoStreamInfo.PARTICIPANT_ID, so the two constants address the
     * same entry.
     */
    public static final String KEY_PART_ID = "participantId";

    /**
     * 设备列表
     */
    public static final String KEY_DEVICE_LIST = "devices";
    /**
     * KEY_NAME and KEY_ID are the plain words name and id, so they can meet entries written with
     * any other constant holding those words.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";

    /**
     * 音频模式
     */
    public static final String KEY_AUDIO_MODE = "audioMode";
    public static final String KEY_MEDIATYPE = "mediaType";

	public static final String KEY_AUDIO_SOURCE = "audioSource";
	public static final String KEY_VIDEO_MUTE = "videoMute";
	public static final String KEY_AUDIO_MUTE = "audioMute";
	public static final String KEY_AUDIO_AEC_MODE = "audioAECMode";
	public static final String KEY_AUDIO_MIC_STATE = "audioMicState";

	public final static String KEY_OPEARTION = "operation";
	
    public static final String KEY_SHARE_TYPE = "shareType";
    public static final String KEY_CALL_CONTENT = "callContent";

    public static final String KEY_CALL_ANONYMOUS_CALL = "anonymousCall";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CONTROL_URI = "controlUri";
    
    public static final String KEY_HOWLING_DETECTED = "howlingDetected";
    public final static String KEY_OPERTYPE = "operType";
    public final static String KEY_DTMF = "dtmf";
    
    public static final String KEY_CALLEE_STATE_INFO = "CalleeStateInfo";
    
    public static final String KEY_PREPARE_CALL_RESULT = "prepareCallResult";
    public static final String KEY_CALL_ALIAS = "callee_uri_alias";
    public static final String KEY_CALLEE_URI = "callee_uri";
    public static final String KEY_LOCAL_TYPE = "local_type";
    public static final String KEY_CONTENT_SUPPORT = "contentSupport";
    public static final String KEY_CALL_DUALSTREAMTYPE = "dualStreamType";

	public static final String KEY_CALL_DUALSTREAMSTATE = "dualStreamState";
	public static final String KEY_CALL_DUALSTREAMREASON = "dualStreamReason";
	public static final String KEY_CALL_DUALSTREAMSUPPORT = "dualStreamSupport";
	public static final String KEY_CALL_DUALSTREAMMODE = "dualStreamMode";
	public final static String KEY_CALL_NINDEX = "call_index";

	public static final String KEY_CALL_NETWORK_INDICATOR_LEVEL = "networkIndicatorLevel";

	public static final String KEY_AUDIO_EVENT = "audioEvent";

	public static final String KEY_DOUBLE_TALK_LEVEL = "doubleTalkLevel";
	public static final String KEY_OUT_DRC_GAIN = "outDRCGain";
	public static final String KEY_GROUP_VC = "group_vc";
	public static final String KEY_MPVC = "mpvc";

    public static final String KEY_AUDIO_EMBEDAEC = "embedAEC";
    public static final String KEY_AUDIO_AE_DELAY = "audioAEDelay";
    public static final String KEY_AUDIO_AE_FEATURE_MASK = "aeFeatureMask";

    public static final String KEY_SORT_SEQUENCE = "sequence";

    public static final String KEY_CONTENT_CLIENT_ID = "contentClientId";
    public static final String KEY_CONTENT_RESOURCE_ID = "contentResourceId";
    public static final String KEY_CONTENT_KEY = "contentKey";

    public static final String KEY_CONTENTDISABLE = "contentDisabled";
    public static final String KEY_PICTUREISDISABLED = "pictureIsDisabled";
    public static final String KEY_FECCDISABLE = "feccDisabled";
    public static final String KEY_FECC_ANGLE = "angle";
    public static final String KEY_FECC_COMMAND = "command";
    public static final String KEY_MUTEDISABLE = "muteDisabled";
    public static final String KEY_RECORDISDISABLED = "recordIsDisabled";
    /**
     * The string is the short isLocal, without any record prefix.
     */
    public static final String KEY_RECORD_IS_LOCAL = "isLocal";

	public static final String KEY_WHITEBOARDISDISABLED = "whiteboardIsDisabled";

	public static final String KEY_UPLOAD_COMMENTS = "uploadComments";
	public static final String KEY_UPLOAD_FILE_TYPE = "uploadFileType";
    
    public static final String KEY_CONTENT_STATE = "contentState";

    public static final String KEY_MEETING_INOUT_NOTIFY = "meetingInoutNotify";

	public static final String KEY_ENABLED = "enabled";

	/**
	 * KEY_CONTENT_IS_THUMBNAIL ("isThumbnail") and KEY_CONTENT_THUMB_NAIL ("contentThumbNail") are
	 * separate keys.
	 */
	public static final String KEY_CONTENT_IS_THUMBNAIL = "isThumbnail";
    
    public static final String KEY_CONTENT_THUMB_NAIL = "contentThumbNail";

    public static final String KEY_IS_MUTE = "isMute";

    public static final String KEY_IS_SUCCESS = "isSuccess";
	/**
	 * loginToken
	 */
	public static final String KEY_LOGIN_TOKEN = "loginToken";

	/**
	 * Nested in an interface, this interface is implicitly public and static and is reached as
	 * CallConst.VideoStreamInfo. Its WIDTH, HEIGHT and PARTICIPANT_ID repeat the strings of
	 * KEY_WIDTH, KEY_HEIGHT and KEY_PART_ID.
	 */
	interface VideoStreamInfo {
		public static final String SSRC = "ssrc";
		public static final String CSRC = "csrc";
		public static final String PARTICIPANT_ID = "participantId";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		/**
		 * The original size keys are distinct from width and height, so both sizes can sit in one
		 * map.
		 */
		public static final String ORIGINAL_WIDTH = "originalWidth";
		public static final String ORIGINAL_HEIGHT = "originalHeight";
	}

}
