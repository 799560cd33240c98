/*
 * Defines string constants for element keys, element and item types, logic names and fixed values,
 * plus a run of numbered item type ids; it has no methods and no instance state. Many names share
 * one value: xKey, elementXKey and originXKey are all "x", and typeKey, itemTypeKey,
 * movableTypeKey and fontTypeKey are all "type". Where these values are compared as text, such
 * names cannot be told apart. Each field is a constant expression, so code that reads one holds
 * its own copy of the value and picks up a change only when that code is rebuilt as well.
 */
package com.tencent.watermark;

public class ElementKeys
{
  /**
   * specialFont has the same value as fontTypeSpecial. The values here mix all-lowercase forms
   * ("changefontenable") with camel case ("enterBackgroundSave"), so a new key must copy the exact
   * spelling and case of the data it names rather than the style of its neighbours.
   */
  public static final String specialFont = "specialfont";
  public static final String specialFontType = "specialfonttype";
  public static final String changeFontEnableKey = "changefontenable";
  public static final String enterBackgroundSaveKey = "enterBackgroundSave";
  public static final String fontNameKey = "fontname";
  public static final String sizeKey = "size";
  /**
   * "a_size" is a separate value from sizeKey's "size". The same "a_" form returns in aXKey
   * through aTopKey and in the two version keys, and each of these is distinct from its unprefixed
   * counterpart.
   */
  public static final String aSizeKey = "a_size";
  public static final String minSizeKey = "min_size";
  public static final String maxSizeKey = "max_size";
  public static final String buttonOutsetKey = "buttonoutset";
  public static final String shadowColorKey = "shadowcolor";
  public static final String shadowOffsetKey = "shadowoffset";
  /**
   * Shared with elementXKey and originXKey, and yKey is likewise shared with elementYKey and
   * originYKey.
   */
  public static final String xKey = "x";
  public static final String yKey = "y";
  public static final String placeholderImageKey = "placeholderimage";
  public static final String shadowBlurEnableKey = "shadowBlurEnable";
  public static final String shadowBlurRadiusKey = "shadowBlurRadius";
  public static final String shadowBlurColorKey = "shadowBlurColor";
  public static final String shadowBlurOffsetKey = "shadowBlurOffset";
  /**
   * circleAngleKey holds the same "angle", so both names read one entry. angleLandKey is separate;
   * the same "Land" suffix pairs sizeLand, filenameLand, originLand, marginLand and
   * visibleInsetLand with their plain forms.
   */
  public static final String angleKey = "angle";
  public static final String angleLandKey = "angleLand";
  public static final String lineStrokeEnableKey = "lineStrokeEnable";
  public static final String lineStrokeOffsetKey = "lineStrokeOffset";
  public static final String lineStrokeColorKey = "lineStrokeColor";
  /**
   * The four channel names each appear twice: redKey with colorRedKey, greenKey with
   * colorGreenKey, blueKey with colorBlueKey, and alphaKey with colorAlphaKey.
   */
  public static final String redKey = "red";
  public static final String greenKey = "green";
  /**
   * Equal to typeFrame, and titleKey equals onlineTitleKey, so a key name and a type or online
   * name can collide on the same text.
   */
  public static final String frameKey = "frame";
  public static final String titleKey = "title";
  public static final String colorKey = "color";
  public static final String colorRedKey = "red";
  public static final String colorGreenKey = "green";
  public static final String colorBlueKey = "blue";
  public static final String colorAlphaKey = "alpha";
  public static final String textValueKey = "textvalue";
  public static final String defaultTextKey = "defaulttext";
  public static final String replaceSymbolKey = "replaceSymbol";
  /**
   * alignKey further down holds the same "align".
   */
  public static final String textAlignKey = "align";
  public static final String centerPointKey = "centerPoint";
  public static final String circleRadiusKey = "circleRadius";
  public static final String lengthKey = "length";
  public static final String circleAngleKey = "angle";
  public static final String locationKey = "location";
  public static final String textColorKey = "textcolor";
  public static final String textInsetKey = "textInset";
  public static final String backgroundImageKey = "backgroundImage";
  public static final String pathKey = "path";
  public static final String headSymbolKey = "headSymbol";
  public static final String endSymbolKey = "endSymbol";
  public static final String locationTypeKey = "locationType";
  /**
   * elementIdKey equals idKey, elementImageKey equals typeImage, and elementTextKey equals both
   * typeText and itemText.
   */
  public static final String elementIdKey = "id";
  public static final String elementImageKey = "image";
  public static final String elementTextKey = "text";
  public static final String elementXKey = "x";
  public static final String blueKey = "blue";
  public static final String alphaKey = "alpha";
  public static final String keyNameKey = "keyname";
  public static final String objectTypeKey = "objectType";
  public static final String renderPriorityKey = "renderPriority";
  public static final String basePositionKey = "basePosition";
  public static final String logicKey = "logicKey";
  /**
   * One of four names for "type", together with itemTypeKey, movableTypeKey and fontTypeKey.
   */
  public static final String typeKey = "type";
  public static final String visibilityKey = "visibility";
  public static final String itemKey = "item";
  public static final String itemTypeKey = "type";
  public static final String numberOfLinesKey = "numberoflines";
  public static final String maxLenKey = "maxlen";
  public static final String languageMaxLenKey = "languageMaxlen";
  public static final String lookupKey = "key";
  public static final String valueKey = "value";
  public static final String caseKey = "case";
  public static final String defaultKey = "default";
  public static final String emptyValue = "";
  public static final String fileNameKey = "filename";
  /**
   * landscapeFileNameKey holds this same "filenameLand" value.
   */
  public static final String fileNameLandKey = "filenameLand";
  public static final String lineSpaceKey = "lineSpace";
  public static final String bundlePathKey = "bundlePath";
  public static final String defaultIdKey = "defaultid";
  /**
   * randomDataSourceKey is also "datasource".
   */
  public static final String dataSourceKey = "datasource";
  public static final String landscapeFileNameKey = "filenameLand";
  public static final String originKey = "origin";
  public static final String typeLayout = "layout";
  public static final String typeAttributeList = "attributeList";
  public static final String typeTextAttr = "textAttr";
  /**
   * The align, side and direction groups reuse the same five words, and positionCenter is "center"
   * as well. Only topleft, topright and bottomright are unique to the position group.
   */
  public static final String alignLeft = "left";
  public static final String alignRight = "right";
  public static final String alignCenter = "center";
  public static final String alignTop = "top";
  public static final String alignBottom = "bottom";
  public static final String positionCenter = "center";
  public static final String positionTopLeft = "topleft";
  public static final String positionTopRight = "topright";
  public static final String positionBottomRight = "bottomright";
  public static final String vipKey = "vip";
  public static final String sideTop = "top";
  public static final String sideBottom = "bottom";
  public static final String sideLeft = "left";
  public static final String sideRight = "right";
  public static final String recommendTextKey = "recommandtext";
  public static final String minimumFontSizeKey = "minimumfontsize";
  public static final String numberOfCharPerLineKey = "numberofcharperline";
  public static final String timeClockKey = "timeClock";
  public static final String altitudeRulerKey = "altitudeRuler";
  public static final String dateFormatMonthDayYear = "MMM_dd,yyyy";
  public static final String dateFormatWeekMonthDayYear = "week,MMM_dd,yyyy";
  public static final String offsetXKey = "offset_x";
  public static final String offsetYKey = "offset_y";
  public static final String elementYKey = "y";
  public static final String elementWidthKey = "width";
  public static final String elementHeightKey = "height";
  public static final String rangeHourKey = "rangeHour";
  public static final String rangeWeekKey = "rangeWeek";
  public static final String rangeMonthKey = "rangeMonth";
  public static final String shareTopicKey = "shareTopic";
  public static final String onlineUrlKey = "onlineURL";
  public static final String dstWidthKey = "dstWidth";
  public static final String dstHeightKey = "dstHeight";
  public static final String onlineTitleKey = "title";
  public static final String updateTypeKey = "updateType";
  /**
   * maxFaceNumKey and snapPositionKey are camel case, unlike the lowercase dstWidth-style keys
   * nearby only in that the latter start with "dst". Keep each value's exact casing.
   */
  public static final String maxFaceNumKey = "maxFaceNum";
  public static final String snapPositionKey = "snapPosition";
  public static final String onlineRequestKey = "onlineRequest";
  public static final String parameterKey = "parameter";
  public static final String requestElementInfoUrl = "jce://requestWmElementInfoByParams";
  public static final String typeLogic = "logic";
  public static final String typeFrame = "frame";
  /**
   * typeBackground, itemBackground and logicBackground all hold "background".
   */
  public static final String typeBackground = "background";
  public static final String typeImage = "image";
  public static final String typeText = "text";
  public static final String typePropertyText = "propertyText";
  public static final String typeImageArray = "imageArray";
  public static final String typeFaceArray = "faceArray";
  public static final String typeRelative = "relative";
  public static final String originLandKey = "originLand";
  public static final String logicFaceTwinValueOperating = "faceTwinValueOperating";
  /**
   * Same text as typeText and elementTextKey.
   */
  public static final String itemText = "text";
  public static final String itemMemorialDay = "memorialDay";
  public static final String itemNumber = "number";
  public static final String itemLocation = "location";
  public static final String itemLongText = "longText";
  public static final String itemStampShortText = "stampShortText";
  public static final String itemStampLongText = "stampLongText";
  public static final String itemFangyan = "fangyan";
  public static final String itemCircleLabel = "circleLabel";
  public static final String itemVerticalText = "verticalText";
  public static final String itemFoodMoodVerticalText = "foodMoodVerticalText";
  public static final String itemLunarCalendarText = "lunarCalendarText";
  public static final String itemMovableLabel = "movableLabel";
  /**
   * "stamptext" is all lowercase and so differs from the camel-case "stampShortText" and
   * "stampLongText" above it.
   */
  public static final String itemStampText = "stamptext";
  public static final String itemHometown = "hometown";
  /**
   * This value alone in the item group begins with a capital letter.
   */
  public static final String itemAccountLogin = "AccountLogin";
  public static final String itemAccountTagNickName = "accountTagNickName";
  public static final String itemAccountTagAccount = "accountTagAccount";
  public static final String itemAccountTagWeibo = "accountTagWeibo";
  /**
   * itemStarRating equals logicStarRating, and itemFangyan equals logicFangyan.
   */
  public static final String itemStarRating = "starrating";
  public static final String itemBackground = "background";
  public static final String itemEnumPicker = "enumpicker";
  public static final String itemEnumSelector = "enumselector";
  public static final String itemTimeEnumPicker = "timeEnumpicker";
  public static final String itemLyric = "lyric";
  public static final String intervalKey = "interval";
  public static final String directionLeft = "left";
  public static final String directionRight = "right";
  public static final String directionCenter = "center";
  public static final String directionTop = "top";
  public static final String directionBottom = "bottom";
  public static final String textArrayKey = "textArray";
  public static final String randomPeopleTagsKey = "randomPeopleTags";
  public static final String randomTextIdKey = "randomTextID";
  public static final String randomDataSourceKey = "datasource";
  public static final String randomTextKey = "randomText";
  public static final String idKey = "id";
  public static final String logicFaceCount = "faceCount";
  public static final String logicFaceLevelString = "faceLevelString";
  public static final String logicFaceLevelImage = "faceLevelImage";
  public static final String logicFaceLevelValue = "faceLevelValue";
  /**
   * The four happy values differ only in their tail: "-1", "0", "1" and "2". The first one
   * contains a hyphen, which the field name spells as Minus1.
   */
  public static final String logicFaceHappyValueMinus1 = "faceHappyValue-1";
  public static final String logicFaceHappyValue0 = "faceHappyValue0";
  public static final String logicFaceHappyValue1 = "faceHappyValue1";
  public static final String logicFaceHappyValue2 = "faceHappyValue2";
  public static final String logicFaceHappyString = "faceHappyString";
  public static final String logicFacePoemString = "facePoemString";
  public static final String logicFacePoemImage = "facePoemImage";
  public static final String logicFaceDynamicImage = "faceDynamicImage";
  public static final String logicFaceTwinString = "faceTwinString";
  public static final String logicFaceTwinImage = "faceTwinImage";
  public static final String originXKey = "x";
  /**
   * fontTypeBundle, fontTypeSpecial and fontTypeDocument are "bundlefont", "specialfont" and
   * "documentfont". fontTypeSpecial equals specialFont.
   */
  public static final String fontTypeBundle = "bundlefont";
  public static final String fontTypeSpecial = "specialfont";
  public static final String logicStarRating = "starrating";
  public static final String logicTickingTime = "tickingTime";
  public static final String logicDynamicFace = "dynamicFace";
  public static final String logicDynamicFullScreenTag = "dynamicFullScreenTag";
  public static final String logicDynamicFaceExpression = "dynamicFaceExpression";
  /**
   * "dynamicFullScreen" is a prefix of the Tag, Charm and Happy values. A startsWith test on it
   * also matches those three, while equals separates all four.
   */
  public static final String logicDynamicFullScreen = "dynamicFullScreen";
  public static final String logicDynamicFullScreenCharm = "dynamicFullScreenCharm";
  public static final String logicDynamicFullScreenHappy = "dynamicFullScreenHappy";
  public static final String logicYear3 = "year3";
  public static final String logicYear2 = "year2";
  public static final String logicYear1 = "year1";
  public static final String logicYear0 = "year0";
  /**
   * "year" is a prefix of year0 to year3, and "month", "day" and "hour" stand in the same relation
   * to their numbered forms.
   */
  public static final String logicYear = "year";
  public static final String logicMonth1 = "month1";
  public static final String logicMonth0 = "month0";
  public static final String logicDay1 = "day1";
  public static final String logicDay0 = "day0";
  public static final String logicHour1 = "hour1";
  public static final String logicHour0 = "hour0";
  public static final String logicMin1 = "min1";
  public static final String logicMin0 = "min0";
  /**
   * The seconds values carry a "second." part, unlike min1 and hour1.
   */
  public static final String logicSecond1 = "second.sec1";
  public static final String logicSecond0 = "second.sec0";
  public static final String logicWeatherText = "weatherText";
  public static final String itemAvatar = "avatar";
  public static final String itemSpeedPlateLabel = "speedPlateLabel";
  /**
   * Each itemTypeIdN equals N, from 1 to 22. itemTypeIdNone is -1, and no constant in the run is
   * 0.
   */
  public static final int itemTypeIdNone = -1;
  public static final int itemTypeId1 = 1;
  public static final int itemTypeId2 = 2;
  public static final int itemTypeId3 = 3;
  public static final int itemTypeId4 = 4;
  public static final int itemTypeId5 = 5;
  public static final int itemTypeId6 = 6;
  public static final int itemTypeId7 = 7;
  public static final int itemTypeId8 = 8;
  public static final int itemTypeId9 = 9;
  public static final int itemTypeId10 = 10;
  public static final int itemTypeId11 = 11;
  public static final int itemTypeId12 = 12;
  public static final int itemTypeId13 = 13;
  public static final int itemTypeId14 = 14;
  public static final int itemTypeId15 = 15;
  public static final int itemTypeId16 = 16;
  public static final int itemTypeId17 = 17;
  public static final int itemTypeId18 = 18;
  public static final int itemTypeId19 = 19;
  public static final int itemTypeId20 = 20;
  public static final int itemTypeId21 = 21;
  public static final int itemTypeId22 = 22;
  public static final String fontTypeDocument = "documentfont";
  public static final String originYKey = "y";
  public static final String logicTime12 = "time12";
  public static final String logicWeek = "week";
  public static final String logicMonthString = "monthString";
  public static final String logicPlaceOrCity = "placeOrCity";
  public static final String logicCountry = "country";
  public static final String logicPoiType = "poiType";
  public static final String logicMoment = "moment";
  public static final String logicMomentEn = "momentEN";
  public static final String logicPhone = "phone";
  public static final String logicMemorialDayEvent = "memorialDayEvent";
  public static final String logicBigCalendarRedHeart = "bigCalendar_redHeart";
  public static final String logicAltitude = "altitude";
  /**
   * "GPSStatus" differs in case and form from gpsStatus ("gps.status"), so the two never match
   * each other.
   */
  public static final String logicGpsStatus = "GPSStatus";
  public static final String logicSunrise = "sunrise";
  public static final String logicSunset = "sunset";
  public static final String logicFangyan = "fangyan";
  public static final String logicLongDistanceCity = "longDistanceCity";
  public static final String logicLongDistanceCityDistance = "longDistanceCityDistance";
  public static final String logicLongDistanceLoveCity = "longDistanceLoveCity";
  public static final String logicLongDistanceLoveCityDistance = "longDistanceLoveCityDistance";
  public static final String logicHour = "hour";
  public static final String logicLunarDate = "lunarDate";
  public static final String logicDay = "day";
  public static final String logicReal = "real";
  public static final String logicLongitude = "longitude";
  public static final String logicLatitude = "latitude";
  public static final String logicWeather = "weather";
  public static final String logicTemperatureLogic = "temperatureLogic";
  public static final String logicTemperature = "temperature";
  public static final String logicTemperatureUnit = "temperatureUnit";
  public static final String logicTemperatureLow = "temperatureLow";
  public static final String logicTemperatureHigh = "temperatureHigh";
  public static final String logicUltraviolet = "ultraviolet";
  /**
   * The same text as WeatherConstants.pm25KeyName, including the dot.
   */
  public static final String logicPm25 = "pm2.5";
  public static final String logicWindPower = "windPower";
  public static final String logicWindDirection = "windDirection";
  public static final String logicWeatherSentenceSignalLevel = "weatherSentenceSignalLevel";
  public static final String logicWeatherSentenceSignalType = "weatherSentenceSignalType";
  public static final String logicBigWhiteBgSignalLevel0 = "bigWhiteBGSignalLevel0";
  /**
   * Both prefixes end in an underscore, so a suffix appended to them follows it directly; the same
   * holds for dayLife_ and breakfastDinner_.
   */
  public static final String logicWeatherSignalLevelPrefix = "weatherSignalLevel_";
  public static final String logicWeatherSignalTypePrefix = "weatherSignalType_";
  public static final String logicWeatherWeekString = "weatherWeekString";
  public static final String logicWeatherWeekDefaultStringIndex = "weatherWeekDefaultStringIndex";
  public static final String logicWeatherIcon = "weatherIcon";
  public static final String logicWeatherTemperature = "weatherTemperature";
  public static final String logicTickingDate = "tickingDate";
  public static final String logicTickingTimeToSec = "tickingTimetosec";
  public static final String logicDate = "date";
  public static final String logicDateCn = "dateCN";
  public static final String logicPointDate = "pointDate";
  public static final String logicMonthDay = "month.day";
  public static final String logicTime = "time";
  /**
   * Same "size" as sizeKey.
   */
  public static final String frameSizeKey = "size";
  /**
   * These three gps values begin with gpsPrefix ("gps."), while decibelAlbumStatus does not.
   */
  public static final String gpsAltitudeRulerType = "gps.altitudeRulerType";
  public static final String gpsAltitudeValue = "gps.altitudeValue";
  public static final String gpsStatus = "gps.status";
  public static final String gpsAlbumStatus = "gps.album.status";
  public static final String decibelAlbumStatus = "decibel.album.status";
  public static final String logicMonth = "month";
  public static final String logicDayLifePrefix = "dayLife_";
  public static final String logicLikeHate = "likeHate";
  public static final String logicGeili = "geili";
  public static final String logicMoodIcon = "moodIcon";
  public static final String logicLunarCalendar = "lunarCalendar";
  public static final String logicJieqiText = "jieqiText";
  public static final String logicJieqi = "jieqi";
  public static final String logicSpeedDirection = "speedDirection";
  public static final String logicDecibelIcon = "decibelIcon";
  /**
   * Each of these four values is "memorialDay", then a part name, then the full value of
   * logicBabyMemorialDay.
   */
  public static final String logicMemorialDayIsBirthBaby = "memorialDayIsBrithbabymemorialDay";
  public static final String logicMemorialDayYearBaby = "memorialDayYearbabymemorialDay";
  public static final String logicMemorialDayMonthBaby = "memorialDayMonthbabymemorialDay";
  public static final String logicMemorialDayDayBaby = "memorialDayDaybabymemorialDay";
  public static final String logicMoodRibbon = "moodRibbon";
  public static final String logicOverBirth = "overBirth";
  public static final String logicBirth = "birth";
  public static final String logicNotBirth = "notBirth";
  public static final String logicBabyMemorialDay = "babymemorialDay";
  /**
   * "db" is a prefix of "dbfive", so only an equality test keeps the two apart.
   */
  public static final String logicDb = "db";
  public static final String logicDbFive = "dbfive";
  public static final String logicGpsLocationOnOff = "gpsLocationOnOff";
  public static final String logicLatitudePosition = "latitudePosition";
  public static final String logicLongitudePosition = "longitudePosition";
  /**
   * These formatted values are distinct from the logicLatitude and logicLatitudePosition values,
   * so each of the three reads a different entry.
   */
  public static final String logicFormattedLatitude = "formatedLatitude";
  public static final String logicFormattedLongitude = "formatedLongitude";
  /**
   * The account and weibo values start with a capital letter, as does "SMSBubble" further down.
   */
  public static final String logicNickNameString = "NickNameString";
  public static final String logicAccountTypeString = "AccountTypeString";
  public static final String logicAccountTypeIcon = "AccountTypeIcon";
  public static final String logicWeiboTypeString = "WeiboTypeString";
  public static final String logicWeiboTypeIcon = "WeiboTypeIcon";
  public static final String logicProfileQq = "profileQQ";
  public static final String logicProfileWeixin = "profileWeixin";
  public static final String logicProfileTelephone = "profileTelephone";
  public static final String logicProfileSignature = "profileSignature";
  public static final String logicProfileAvatar = "profileAvatar";
  public static final String logicProfileAvatarCircle = "profileAvatarCircle";
  public static final String logicProfileCompany = "profileCompany";
  public static final String logicProfileSchool = "profileSchool";
  public static final String logicFoodComment = "foodComment";
  public static final String logicOnTheWay = "onTheWay";
  public static final String logicSmsBubble = "SMSBubble";
  public static final String logicLeftRight = "leftRight";
  public static final String logicBreakfastDinnerPrefix = "breakfastDinner_";
  public static final String logicWeekNumber = "weekNumber";
  /**
   * The value is "mutableWeek" followed by "weekDayImage", and the Number variant follows the same
   * pattern.
   */
  public static final String logicMutableWeekDayImage = "mutableWeekweekDayImage";
  public static final String logicMutableWeekDayNumber = "mutableWeekweekDayNumber";
  public static final String sizeLandKey = "sizeLand";
  public static final String logicSpeedString = "speedString";
  public static final String logicSpeedIcon = "speed_icon";
  public static final String logicEightSquare = "eight_square";
  public static final String logicSpeedPlate = "speedPlate";
  public static final String gpsPrefix = "gps.";
  /**
   * "sunrise" is a prefix of both icon values. The icon values use an underscore, like speed_icon
   * and eight_square.
   */
  public static final String logicSunriseIcon = "sunrise_Icon";
  public static final String logicSunriseIconDayAndNight = "sunrise_IconDayAndNight";
  /**
   * Both version keys carry the "a_" form.
   */
  public static final String watermarkIdVersionKey = "a_watermarkIDVersion";
  public static final String watermarkCoreVersionKey = "a_watermarkCoreVersion";
  public static final String moveTypeKey = "moveType";
  public static final String movableTypeKey = "type";
  public static final String visibleInsetKey = "visibleInset";
  public static final String visibleInsetLandKey = "visibleInsetLand";
  public static final String logicLyricString = "lyricString";
  public static final String logicLyricTitle = "lyricTitle";
  /**
   * The three Exif values use the capitalised form of the standard Exif tag names
   * ShutterSpeedValue, FNumber and ISOSpeedRatings.
   */
  public static final String exifShutterSpeedValue = "ShutterSpeedValue";
  public static final String exifFNumber = "FNumber";
  public static final String exifIsoSpeedRatings = "ISOSpeedRatings";
  public static final String logicFaceInfoCount = "faceInfoCount";
  public static final String logicImpressionColor = "impressionColor";
  /**
   * mainImpression, character and looks are the exact tags that DynamicData.getTagValue and
   * FaceFeaturePool.pickRandomValue compare against. "features0" is not the "features" tag those
   * methods accept.
   */
  public static final String logicMainImpression = "mainImpression";
  public static final String logicCharacter = "character";
  public static final String logicLooks = "looks";
  public static final String logicFeatures0 = "features0";
  public static final String logicFaceTagSign = "faceTagSign";
  public static final String logicBackground = "background";
  /**
   * heightKey equals elementHeightKey, and widthKey equals elementWidthKey.
   */
  public static final String heightKey = "height";
  public static final String widthKey = "width";
  public static final String aXKey = "a_x";
  public static final String aYKey = "a_y";
  public static final String aHeightKey = "a_height";
  public static final String aWidthKey = "a_width";
  public static final String alignKey = "align";
  public static final String marginKey = "margin";
  public static final String marginLandKey = "marginLand";
  public static final String aBottomKey = "a_bottom";
  public static final String aLeftKey = "a_left";
  public static final String aRightKey = "a_right";
  public static final String aTopKey = "a_top";
  /**
   * "yorigin" is distinct from originYKey, which is just "y".
   */
  public static final String yOriginKey = "yorigin";
  public static final String boldKey = "bold";
  public static final String italicKey = "italic";
  /**
   * fontTypeKey is "type" once more, and fontTextColorKey equals textColorKey ("textcolor").
   */
  public static final String fontTypeKey = "type";
  public static final String fontKey = "font";
  public static final String fontTextColorKey = "textcolor";
}
