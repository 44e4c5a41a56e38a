-- Stand-in for the Simfy MySQL database simfyItemSimilarities: the two tables and columns that
-- dfki.km.simrec.util.CheckSimfyMusicbrainzDBs reads. Not real data. Re-runnable:
--   mariadb --protocol=tcp -h 127.0.0.1 -u root < stubs/simfy.sql
--
-- Against stubs/musicbrainz_old.sql (names lower-cased and trimmed):
--  * artists: 6 distinct here, 7 there, 4 in common (nina vale, the iron choir, mara lind, delta lights);
--  * tracks ("artist: title"): 5 distinct here, 6 there, 3 in common (nina vale: salt road,
--    the iron choir: hymn one, mara lind: night train).

CREATE DATABASE IF NOT EXISTS simfyItemSimilarities CHARACTER SET utf8mb4;
USE simfyItemSimilarities;

DROP TABLE IF EXISTS Artists;
DROP TABLE IF EXISTS Tracks;

CREATE TABLE Artists (
    artist_name varchar(255) NOT NULL
);

CREATE TABLE Tracks (
    artist_name varchar(255) NOT NULL,
    title       varchar(255) NOT NULL
);

INSERT INTO Artists (artist_name) VALUES
    ('Nina Vale'),
    ('NINA VALE '),
    ('The Iron Choir'),
    ('  mara lind'),
    ('delta lights'),
    ('Only On Simfy'),
    ('Kettle Drums');

INSERT INTO Tracks (artist_name, title) VALUES
    ('Nina Vale', 'Salt Road'),
    ('nina vale ', '  SALT ROAD'),
    ('The Iron Choir', 'Hymn One'),
    ('Mara Lind', 'Night Train '),
    ('Mara Lind', 'Day Train'),
    ('Kettle Drums', 'Boom');
