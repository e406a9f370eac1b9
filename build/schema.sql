-- The schema of src/main/res/raw/test, the database that DatabaseHelper copies into place.
-- Rebuild: rm -f src/main/res/raw/test && sqlite3 src/main/res/raw/test < build/schema.sql
CREATE TABLE tbl_test_type (fld_id INTEGER PRIMARY KEY, fld_test_type_id TEXT UNIQUE, fld_test_type_name TEXT,
  fld_test_type_logo TEXT, fld_test_type_created_on TEXT, fld_is_test_type_downloaded TEXT, fld_logo_after_download TEXT,
  fld_tab_icon_url TEXT, fld_levels TEXT, fld_order INTEGER, fld_test_days_limit INTEGER DEFAULT 0, fld_one_day_avg TEXT);
CREATE TABLE tbl_test_list (fld_test_list_id TEXT, fld_test_list_map_id TEXT, fld_test_list_name TEXT, fld_test_list_difficulty TEXT);
CREATE TABLE DrivingTest (id INTEGER PRIMARY KEY, TestTypeId INTEGER, TestNumber INTEGER, TestName TEXT,
  TestListLevel TEXT, IsTestLocked TEXT);
CREATE TABLE DrivingTestQuestion (id INTEGER PRIMARY KEY, TestTypeId TEXT, TestNumber TEXT, QuestionNumber TEXT,
  question TEXT, Answers TEXT, RightAnswer TEXT, QuestionImage TEXT, level TEXT);
CREATE TABLE UserAnswers (id INTEGER PRIMARY KEY, userId TEXT, typeId TEXT, level TEXT, testListId TEXT, questionId TEXT,
  question TEXT, wrongOption TEXT, rightOption TEXT, totalOptions INTEGER, questionImage TEXT, answersJson TEXT,
  date TEXT, status TEXT, UNIQUE (userId, typeId, level, testListId, questionId));
CREATE TABLE UserTestStatus (id INTEGER PRIMARY KEY, userId TEXT, typeId TEXT, level TEXT, testListId TEXT,
  startTime TEXT, timeSpent TEXT);
CREATE TABLE UserTestListStatus (id INTEGER PRIMARY KEY, userId TEXT, level TEXT, testListid TEXT, testTypeId TEXT,
  totalQuestion INTEGER, timeSpent TEXT);
