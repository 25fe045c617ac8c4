-- save.db, the database the app ships as an asset; Splash copies it to the data folder.
-- Settings: the content server's address (the stand-in in stubs/server on this machine) and the
-- update tokens.
CREATE TABLE baseurl (url TEXT);
INSERT INTO baseurl (url) VALUES ('http://127.0.0.1:8089/');
CREATE TABLE status (stat TEXT);
INSERT INTO status (stat) VALUES ('0');
CREATE TABLE updatestatus (stat TEXT);
INSERT INTO updatestatus (stat) VALUES ('0');

-- Content, replaced by the update (columns in the order of HeaderFragment's inserts).
CREATE TABLE brand (brdid INTEGER, brdname TEXT, active INTEGER);
CREATE TABLE category (catid INTEGER, catname TEXT, active INTEGER);
CREATE TABLE city (cityid INTEGER, countid INTEGER, cityname TEXT, active INTEGER);
CREATE TABLE country (countid INTEGER, countname TEXT, active INTEGER);
CREATE TABLE hotel (hotid INTEGER, hotcode TEXT, hotname TEXT, brdid INTEGER, catid INTEGER, cityid INTEGER,
  hotdesc TEXT, hotloc TEXT, hotdist TEXT, hotemail TEXT, hotphone TEXT, hoturl TEXT, hotbookurl TEXT,
  hotmeetexp TEXT, hotfacilities TEXT, hotnorooms TEXT, active INTEGER,
  image1 TEXT DEFAULT '', image2 TEXT DEFAULT '', image3 TEXT DEFAULT '', image4 TEXT DEFAULT '',
  image5 TEXT DEFAULT '', hotfact TEXT DEFAULT '', hotsales TEXT DEFAULT '', hotclub TEXT DEFAULT '',
  hotdeal1 TEXT DEFAULT '', hotdeal2 TEXT DEFAULT '', hotdeal3 TEXT DEFAULT '',
  hotpromo1 TEXT DEFAULT '', hotpromo2 TEXT DEFAULT '', hotpromo3 TEXT DEFAULT '');
CREATE TABLE filetype (typeid INTEGER, typename TEXT, sort INTEGER, hotelbase INTEGER, active INTEGER, activityid INTEGER);
CREATE TABLE hotelfiles (_id INTEGER PRIMARY KEY, fileid INTEGER, filetype INTEGER, fileheader TEXT, filename TEXT,
  stat TEXT, hotid INTEGER, active INTEGER, sort INTEGER, meeting INTEGER, rooms INTEGER, type INTEGER,
  sendemail INTEGER, showonlist INTEGER, selected INTEGER DEFAULT 0);
CREATE TABLE banners (banner1 TEXT, banner2 TEXT, banner3 TEXT, banner4 TEXT);
CREATE TABLE mainfiles (_id INTEGER PRIMARY KEY, fileid INTEGER, hotid INTEGER, fileheader TEXT, filename TEXT,
  filename2 TEXT, activityid INTEGER, stat TEXT, sort INTEGER, type INTEGER, active INTEGER, filetype TEXT);
CREATE TABLE hotelcategory (hotid INTEGER, catid INTEGER);
CREATE TABLE states (stateid INTEGER, countid INTEGER, statename TEXT, active INTEGER);
CREATE TABLE langs (langid INTEGER, langname TEXT, active INTEGER);
CREATE TABLE page (_id INTEGER PRIMARY KEY, pageid INTEGER, title TEXT, info TEXT, active INTEGER, filename TEXT,
  showonlist INTEGER, activityid INTEGER, hotid INTEGER, type INTEGER, sort INTEGER);
CREATE TABLE pagefiles (pagefileid INTEGER, pageid INTEGER, filename TEXT, title TEXT, url TEXT, sort INTEGER,
  showtitle INTEGER, active INTEGER);
CREATE TABLE quizgroup (_id INTEGER PRIMARY KEY, quizgroupid INTEGER, title TEXT, filename TEXT, stat TEXT,
  sort INTEGER, finished INTEGER, timelimit INTEGER, active INTEGER, retest INTEGER, noquestion INTEGER,
  noanswer INTEGER, type INTEGER);
CREATE TABLE quiz (_id INTEGER PRIMARY KEY, quizid INTEGER, quizgroupid INTEGER, question TEXT, nochoices INTEGER,
  answer0 TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT, sort INTEGER, answer INTEGER);
CREATE TABLE activity (activityid INTEGER, title TEXT, info TEXT, activity TEXT, active INTEGER, filter TEXT, sort INTEGER);
CREATE TABLE activityfiles (activityfileid INTEGER, activityid INTEGER, filename TEXT, title TEXT, url TEXT,
  showtitle INTEGER, sort INTEGER, active INTEGER);
CREATE TABLE mainmenu (fileid INTEGER, hotid INTEGER, fileheader TEXT, activityid INTEGER, stat TEXT, sort INTEGER,
  title TEXT, active INTEGER);
CREATE TABLE hotelactivity (hotid INTEGER, activityid INTEGER);
CREATE TABLE countryactivity (countid INTEGER, activityid INTEGER);
CREATE TABLE appsection (appsecid INTEGER, appsecname TEXT, appsecdesc TEXT, view INTEGER);
CREATE TABLE appsectionpage (_id INTEGER PRIMARY KEY, appsecpageid INTEGER, appsecid INTEGER, appsecpagename TEXT,
  appsecpagedesc TEXT, imgfilename TEXT, imgfilename2 TEXT, sort INTEGER);
CREATE TABLE appsectionpagelink (_id INTEGER PRIMARY KEY, appsecpagelinkid INTEGER, appsecpageid INTEGER,
  appsecpagelinkname TEXT, appsecpagelinkdesc TEXT, filename TEXT, showonlist INTEGER, sendemail INTEGER,
  sort INTEGER, selected INTEGER DEFAULT 0);

-- Local data: the signed-in person, saved forms, quiz answers to send, texts. (Splash creates
-- sentItems, the sent forms, with the columns of applications.)
CREATE TABLE personnel (perid TEXT, pername TEXT, userlevel TEXT, perhotcode TEXT);
CREATE TABLE applications (appmobile TEXT, appmeetings TEXT, approomnights TEXT, appdob TEXT,
  appfax TEXT, userlevel NUMERIC, apppassword TEXT, apppromo TEXT,
  apptype NUMERIC, _id INTEGER PRIMARY KEY, apptitle TEXT, appfname TEXT,
  applname TEXT, appaddress TEXT, appaddress2 TEXT, appadsress3 TEXT,
  appcity TEXT, appemail TEXT, appphone TEXT, appstate TEXT, appzipcode TEXT,
  appcountry TEXT, appcompany TEXT, appbusinesstype TEXT, appwebsite TEXT,
  applanguage TEXT, appupdates TEXT, appmembercard TEXT, apphotel TEXT,
  appsalesperson TEXT);
CREATE TABLE quizgrouptransmit (quizgroupid INTEGER, answers TEXT, perid TEXT, userlevel TEXT);
CREATE TABLE ys (info TEXT);
CREATE TABLE welcome (description TEXT);
