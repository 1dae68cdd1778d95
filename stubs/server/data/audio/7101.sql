-- The free audio product 7101 (an invented audiobook, not a Bible): the tables Product2 reads, as the
-- app's own data model creates them (Product2.Open(2)), plus Tracks.FileSize, which the downloads read.
-- Built into 7101.hcAudio with:  sqlite3 -cmd 'PRAGMA page_size=1024' 7101.hcAudio < 7101.sql
-- Each track's media is generated silence of its Length (ms), served by stubs/server's AudioMedia.
CREATE TABLE Authors (id INTEGER PRIMARY KEY , Name VARCHAR );
CREATE TABLE Authors_Tracks (id INTEGER PRIMARY KEY, Authors_id INTEGER, Tracks_id INTEGER);
CREATE TABLE Metadata (id INTEGER PRIMARY KEY , Key VARCHAR, Value VARCHAR );
CREATE TABLE Narrators (id INTEGER PRIMARY KEY , Name VARCHAR );
CREATE TABLE Narrators_Tracks (id INTEGER PRIMARY KEY, Narrators_id INTEGER, Tracks_id INTEGER);
CREATE TABLE Contents (id INTEGER PRIMARY KEY , Title VARCHAR, Start INTEGER, SortIndex INTEGER, ParentId INTEGER, Tracks_id INTEGER  );
CREATE TABLE Books (id INTEGER PRIMARY KEY , Number INTEGER, Name VARCHAR, ShortName VARCHAR, SortIndex INTEGER );
CREATE TABLE Chapters (id INTEGER PRIMARY KEY , Number INTEGER, SortIndex INTEGER, Books_id INTEGER  );
CREATE TABLE Verses (id INTEGER PRIMARY KEY , Reference INTEGER, Start INTEGER, Duration INTEGER, SortIndex INTEGER, Chapters_id INTEGER , Tracks_id INTEGER  );
CREATE TABLE Tracks (id INTEGER PRIMARY KEY , Title VARCHAR, Length DOUBLE, Location VARCHAR , FileSize INTEGER );
PRAGMA user_version=1;
INSERT INTO Metadata (Key, Value) VALUES ('ProductId', '7101'), ('Title', 'The Tower Keeper (Audio)'),
  ('BuildDate', '1765843200'), ('Publisher', 'Sample Books'), ('ResourceTypeFlags', 'audio'),
  ('TextProductIds', ''), ('CoverImage', 'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQy+4nCTGMahjVMHw1AAD8jCgQtdV1gQAAAABJRU5ErkJggg==');
INSERT INTO Authors (id, Name) VALUES (1, 'Ada Reed');
INSERT INTO Narrators (id, Name) VALUES (1, 'Tom Vale');
INSERT INTO Tracks (id, Title, Length, Location, FileSize) VALUES
  (1, 'Chapter 1: The Tower', 3000, 'a7101-01', 48044),
  (2, 'Chapter 2: The Storm', 4000, 'a7101-02', 64044);
INSERT INTO Authors_Tracks (Authors_id, Tracks_id) VALUES (1, 1), (1, 2);
INSERT INTO Narrators_Tracks (Narrators_id, Tracks_id) VALUES (1, 1), (1, 2);
INSERT INTO Contents (Title, Start, SortIndex, ParentId, Tracks_id) VALUES
  ('Chapter 1: The Tower', 0, 1, 0, 1), ('Chapter 2: The Storm', 0, 2, 0, 2);
