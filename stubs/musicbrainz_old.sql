-- Stand-in for the MusicBrainz PostgreSQL database in its older schema (names in artist_name and
-- track_name, referred to by id), as dfki.km.simrec.util.CheckSimfyMusicbrainzDBs reads it. Its
-- artist_credit.name is an integer, unlike the current schema of stubs/musicbrainz.sql, so it is a
-- database of its own, "musicbrainz_old". Not real data.
-- Load (database "musicbrainz_old" and login role "musicbrainz" must already exist; re-runnable):
--   psql -v ON_ERROR_STOP=1 -h 127.0.0.1 -U postgres -d musicbrainz_old -f stubs/musicbrainz_old.sql
-- The overlap with stubs/simfy.sql is described there.

SET client_min_messages = warning;

BEGIN;

DROP SCHEMA IF EXISTS musicbrainz CASCADE;
CREATE SCHEMA musicbrainz;
SET search_path = musicbrainz;

CREATE TABLE artist_name (
    id   int PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE track_name (
    id   int PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE artist_credit (
    id   int PRIMARY KEY,
    name int NOT NULL REFERENCES artist_name(id)
);

CREATE TABLE track (
    id            int PRIMARY KEY,
    name          int NOT NULL REFERENCES track_name(id),
    artist_credit int NOT NULL REFERENCES artist_credit(id)
);

INSERT INTO artist_name (id, name) VALUES
    (1, 'Nina Vale'),
    (2, 'The Iron Choir'),
    (3, ' mara lind'),
    (4, 'Only In MusicBrainz'),
    (5, 'Solo Artist'),
    (6, 'Delta Lights  '),
    (7, 'Echo Park'),
    (8, 'NINA VALE');

INSERT INTO track_name (id, name) VALUES
    (1, 'Salt Road'),
    (2, ' hymn one'),
    (3, 'NIGHT TRAIN'),
    (4, 'Hymn Two'),
    (5, 'Boom');

INSERT INTO artist_credit (id, name) VALUES
    (1, 1),
    (2, 2),
    (3, 3),
    (4, 4);

-- track 2 repeats track 1 (another medium); 'Boom' and 'NIGHT TRAIN' also appear under other artists
INSERT INTO track (id, name, artist_credit) VALUES
    (1, 1, 1),
    (2, 1, 1),
    (3, 2, 2),
    (4, 3, 3),
    (5, 4, 2),
    (6, 5, 4),
    (7, 3, 1);

GRANT USAGE ON SCHEMA musicbrainz TO musicbrainz;
GRANT SELECT ON ALL TABLES IN SCHEMA musicbrainz TO musicbrainz;

COMMIT;
