-- Stand-in for the MusicBrainz PostgreSQL database: a small, coherent sample in the schema
-- (tables and columns) that dfki.km.simrec.musicbrainz.MusicBrainzDB2Graph reads. Not real data.
-- Load (database "musicbrainz" and login role "musicbrainz" must already exist; re-runnable):
--   psql -v ON_ERROR_STOP=1 -h 127.0.0.1 -U postgres -d musicbrainz -f stubs/musicbrainz.sql
--
-- Deliberate edge cases in the sample:
--  * recordings 2 'Salt Road' and 3 '  salt road ' (artist 1) fold into one node in loadArtists_Tracks;
--  * artist 1 has recording '23 x' and artist 12 has '3 x': a key artistId+trackName without a
--    separator collides ("1"+"23 x" = "12"+"3 x");
--  * recording 1 -> work 1 by link_type 278 (folds into the work); recording 8 -> work 2 by 244;
--  * release group 7 (credit 6 has no artist_credit_name, no tracks, labels or links) gets no node
--    but has release 7 (loadReleaseIds2ReleaseGroupIds meets a group without a node);
--  * link 2 has two attributes (guitar, guest); its link_attribute rows are interleaved with those of
--    link 4, so a query without ORDER BY l.id may return them non-adjacent;
--  * phrases use {attr}, {attr:text %}, {attr|default}, none, and placeholders without attributes.
--    No phrase has ':' or '|' before its first '{'.

SET client_min_messages = warning;

BEGIN;

DROP SCHEMA IF EXISTS musicbrainz CASCADE;
CREATE SCHEMA musicbrainz;
SET search_path = musicbrainz;

-- ---------------------------------------------------------------- core entities
CREATE TABLE artist_type (
    id   int PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE artist (
    id   int PRIMARY KEY,
    gid  uuid NOT NULL UNIQUE,
    name text NOT NULL,
    type int NULL REFERENCES artist_type(id)
);

CREATE TABLE artist_credit (
    id   int PRIMARY KEY,
    name text NOT NULL
);

CREATE TABLE artist_credit_name (
    artist_credit int NOT NULL REFERENCES artist_credit(id),
    position      int NOT NULL,
    artist        int NOT NULL REFERENCES artist(id),
    name          text NOT NULL,
    join_phrase   text NOT NULL DEFAULT '',
    PRIMARY KEY (artist_credit, position)
);

CREATE TABLE recording (
    id            int PRIMARY KEY,
    gid           uuid NOT NULL UNIQUE,
    name          text NOT NULL,
    artist_credit int NOT NULL REFERENCES artist_credit(id)
);

CREATE TABLE release_group (
    id            int PRIMARY KEY,
    gid           uuid NOT NULL UNIQUE,
    name          text NOT NULL,
    artist_credit int NOT NULL REFERENCES artist_credit(id)
);

CREATE TABLE release (
    id            int PRIMARY KEY,
    gid           uuid NOT NULL UNIQUE,
    name          text NOT NULL,
    artist_credit int NOT NULL REFERENCES artist_credit(id),
    release_group int NOT NULL REFERENCES release_group(id)
);

CREATE TABLE medium (
    id       int PRIMARY KEY,
    release  int NOT NULL REFERENCES release(id),
    position int NOT NULL DEFAULT 1
);

CREATE TABLE track (
    id        int PRIMARY KEY,
    medium    int NOT NULL REFERENCES medium(id),
    position  int NOT NULL,
    recording int NOT NULL REFERENCES recording(id)
);

CREATE TABLE label (
    id   int PRIMARY KEY,
    gid  uuid NOT NULL UNIQUE,
    name text NOT NULL
);

CREATE TABLE release_label (
    id      int PRIMARY KEY,
    release int NOT NULL REFERENCES release(id),
    label   int REFERENCES label(id)
);

CREATE TABLE work (
    id   int PRIMARY KEY,
    gid  uuid NOT NULL UNIQUE,
    name text NOT NULL
);

CREATE TABLE url (
    id  int PRIMARY KEY,
    gid uuid NOT NULL UNIQUE,
    url text NOT NULL
);

-- ---------------------------------------------------------------- links
CREATE TABLE link_type (
    id               int PRIMARY KEY,
    long_link_phrase text NOT NULL
);

CREATE TABLE link (
    id        int PRIMARY KEY,
    link_type int NOT NULL REFERENCES link_type(id)
);

CREATE TABLE link_attribute_type (
    id   int PRIMARY KEY,
    name text NOT NULL,
    root int NOT NULL
);

-- No primary key / index on purpose: rows come back in insertion order, so the interleaved
-- attribute rows of links 2 and 4 stay non-adjacent for a query without ORDER BY.
CREATE TABLE link_attribute (
    link           int NOT NULL REFERENCES link(id),
    attribute_type int NOT NULL REFERENCES link_attribute_type(id)
);

CREATE TABLE l_artist_artist                 (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES artist(id));
CREATE TABLE l_artist_label                  (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES label(id));
CREATE TABLE l_artist_recording              (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES recording(id));
CREATE TABLE l_artist_release                (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES release(id));
CREATE TABLE l_artist_release_group          (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES release_group(id));
CREATE TABLE l_artist_work                   (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES artist(id),        entity1 int NOT NULL REFERENCES work(id));
CREATE TABLE l_label_label                   (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES label(id),         entity1 int NOT NULL REFERENCES label(id));
CREATE TABLE l_label_recording               (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES label(id),         entity1 int NOT NULL REFERENCES recording(id));
CREATE TABLE l_label_release                 (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES label(id),         entity1 int NOT NULL REFERENCES release(id));
CREATE TABLE l_label_work                    (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES label(id),         entity1 int NOT NULL REFERENCES work(id));
CREATE TABLE l_recording_recording           (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES recording(id),     entity1 int NOT NULL REFERENCES recording(id));
CREATE TABLE l_recording_release             (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES recording(id),     entity1 int NOT NULL REFERENCES release(id));
CREATE TABLE l_recording_url                 (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES recording(id),     entity1 int NOT NULL REFERENCES url(id));
CREATE TABLE l_recording_work                (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES recording(id),     entity1 int NOT NULL REFERENCES work(id));
CREATE TABLE l_release_group_release_group   (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES release_group(id), entity1 int NOT NULL REFERENCES release_group(id));
CREATE TABLE l_release_release               (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES release(id),       entity1 int NOT NULL REFERENCES release(id));
CREATE TABLE l_url_work                      (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES url(id),           entity1 int NOT NULL REFERENCES work(id));
CREATE TABLE l_work_work                     (id serial PRIMARY KEY, link int NOT NULL REFERENCES link(id), entity0 int NOT NULL REFERENCES work(id),          entity1 int NOT NULL REFERENCES work(id));

-- ---------------------------------------------------------------- sample data
INSERT INTO artist_type (id, name) VALUES
    (1, 'Person'),
    (2, 'Group'),
    (5, 'Orchestra');

INSERT INTO artist (id, gid, name, type) VALUES
    ( 1, 'aaaaaaaa-0000-4000-8000-000000000001', 'Nina Vale',                1),
    ( 2, 'aaaaaaaa-0000-4000-8000-000000000002', 'The Copper Owls',          2),
    ( 3, 'aaaaaaaa-0000-4000-8000-000000000003', 'Harbor City Philharmonic', 5),
    ( 4, 'aaaaaaaa-0000-4000-8000-000000000004', 'Jonas Reed',               1),
    ( 5, 'aaaaaaaa-0000-4000-8000-000000000005', 'Mira Solis',               NULL),
    ( 6, 'aaaaaaaa-0000-4000-8000-000000000006', 'Eddie Brandt',             1),
    ( 7, 'aaaaaaaa-0000-4000-8000-000000000007', 'Clara Hume',               1),
    (12, 'aaaaaaaa-0000-4000-8000-000000000012', 'Lowtide Collective',       2);

INSERT INTO artist_credit (id, name) VALUES
    (1, 'Nina Vale'),
    (2, 'The Copper Owls'),
    (3, 'Harbor City Philharmonic'),
    (4, 'Nina Vale & Jonas Reed'),
    (5, 'Mira Solis'),
    (6, 'Various Artists'),          -- no artist_credit_name rows on purpose
    (7, 'Lowtide Collective');

INSERT INTO artist_credit_name (artist_credit, position, artist, name, join_phrase) VALUES
    (1, 0,  1, 'Nina Vale',                ''),
    (2, 0,  2, 'The Copper Owls',          ''),
    (3, 0,  3, 'Harbor City Philharmonic', ''),
    (4, 0,  1, 'Nina Vale',                ' & '),
    (4, 1,  4, 'Jonas Reed',               ''),
    (5, 0,  5, 'Mira Solis',               ''),
    (7, 0, 12, 'Lowtide Collective',       '');

INSERT INTO recording (id, gid, name, artist_credit) VALUES
    ( 1, 'cccccccc-0000-4000-8000-000000000001', 'Paper Lanterns',          1),
    ( 2, 'cccccccc-0000-4000-8000-000000000002', 'Salt Road',               1),
    ( 3, 'cccccccc-0000-4000-8000-000000000003', '  salt road ',            1),
    ( 4, 'cccccccc-0000-4000-8000-000000000004', '23 x',                    1),
    ( 5, 'cccccccc-0000-4000-8000-000000000005', '3 x',                     7),
    ( 6, 'cccccccc-0000-4000-8000-000000000006', 'Iron Bell',               2),
    ( 7, 'cccccccc-0000-4000-8000-000000000007', 'Iron Bell (Radio Edit)',  2),
    ( 8, 'cccccccc-0000-4000-8000-000000000008', 'Harbor Medley',           3),
    ( 9, 'cccccccc-0000-4000-8000-000000000009', 'Duet at Dawn',            4),
    (10, 'cccccccc-0000-4000-8000-000000000010', 'Drift',                   7),
    (11, 'cccccccc-0000-4000-8000-000000000011', 'Night Market',            5),
    (12, 'cccccccc-0000-4000-8000-000000000012', 'Blue Hour',               5);

INSERT INTO release_group (id, gid, name, artist_credit) VALUES
    (1, 'bbbbbbbb-0000-4000-8000-000000000001', 'Lanterns',       1),
    (2, 'bbbbbbbb-0000-4000-8000-000000000002', 'Dawn Duets',     4),
    (3, 'bbbbbbbb-0000-4000-8000-000000000003', 'Iron Bell',      2),
    (4, 'bbbbbbbb-0000-4000-8000-000000000004', 'Songs for Mira', 7),
    (5, 'bbbbbbbb-0000-4000-8000-000000000005', 'Harbor Nights',  3),
    (6, 'bbbbbbbb-0000-4000-8000-000000000006', 'Night Market',   5),
    (7, 'bbbbbbbb-0000-4000-8000-000000000007', 'Sampler 2001',   6);   -- gets no node on purpose

INSERT INTO release (id, gid, name, artist_credit, release_group) VALUES
    (1, 'eeeeeeee-0000-4000-8000-000000000001', 'Lanterns',                   1, 1),
    (2, 'eeeeeeee-0000-4000-8000-000000000002', 'Dawn Duets',                 4, 2),
    (3, 'eeeeeeee-0000-4000-8000-000000000003', 'Iron Bell',                  2, 3),
    (4, 'eeeeeeee-0000-4000-8000-000000000004', 'Songs for Mira',             7, 4),
    (5, 'eeeeeeee-0000-4000-8000-000000000005', 'Harbor Nights',              3, 5),
    (6, 'eeeeeeee-0000-4000-8000-000000000006', 'Night Market',               5, 6),
    (7, 'eeeeeeee-0000-4000-8000-000000000007', 'Sampler 2001',               6, 7),  -- no medium on purpose
    (8, 'eeeeeeee-0000-4000-8000-000000000008', 'Lanterns (Deluxe Edition)',  1, 1);

INSERT INTO medium (id, release, position) VALUES
    (1, 1, 1), (2, 2, 1), (3, 3, 1), (4, 4, 1), (5, 5, 1), (6, 6, 1), (8, 8, 1);

INSERT INTO track (id, medium, position, recording) VALUES
    ( 1, 1, 1,  1), ( 2, 1, 2,  2), ( 3, 1, 3,  4),
    ( 4, 2, 1,  9), ( 5, 2, 2,  3),
    ( 6, 3, 1,  6), ( 7, 3, 2,  7),
    ( 8, 4, 1,  5), ( 9, 4, 2, 10),
    (10, 5, 1,  8),
    (11, 6, 1, 11), (12, 6, 2, 12),
    (13, 8, 1,  1), (14, 8, 2,  2);

INSERT INTO label (id, gid, name) VALUES
    (1, 'dddddddd-0000-4000-8000-000000000001', 'Lantern Light Records'),
    (2, 'dddddddd-0000-4000-8000-000000000002', 'Tidewater Music'),
    (3, 'dddddddd-0000-4000-8000-000000000003', 'Copperfield Recordings');

INSERT INTO release_label (id, release, label) VALUES
    (1, 1, 1),
    (2, 8, 1),
    (3, 3, 3),
    (4, 4, 2);

INSERT INTO work (id, gid, name) VALUES
    (1, 'ffffffff-0000-4000-8000-000000000001', 'Paper Lanterns'),
    (2, 'ffffffff-0000-4000-8000-000000000002', 'Iron Bell'),
    (3, 'ffffffff-0000-4000-8000-000000000003', 'Harbor Suite');

INSERT INTO url (id, gid, url) VALUES
    (1, '99999999-0000-4000-8000-000000000001', 'https://shop.example.com/copper-owls/iron-bell'),
    (2, '99999999-0000-4000-8000-000000000002', 'https://free.example.org/nina-vale/salt-road');

INSERT INTO link_type (id, long_link_phrase) VALUES
    ( 11, 'is a cover album of'),                              -- release_group -> release_group
    ( 65, 'is the subject of the tribute'),                    -- artist -> release_group
    (103, 'member of'),                                        -- artist -> artist (no placeholder)
    (105, '{guest|supporting} {instrument} musician for'),     -- artist -> artist ({attr|default}, {attr})
    (121, 'had a recording contract with'),                    -- artist -> label
    (148, '{additional} {instrument} performer of'),           -- artist -> recording ({attr})
    (149, 'sang {vocal:% vocals} on'),                         -- artist -> recording ({attr:text %})
    (168, '{additional} composer of'),                         -- artist -> work
    (244, 'is a medley including'),                            -- recording -> work
    (254, 'can be purchased for download at'),                 -- recording -> url
    (268, 'can be downloaded for free at'),                    -- recording -> url
    (278, '{live} recording of'),                              -- recording -> work (performance; folds)
    (281, 'has part'),                                         -- work -> work
    (360, 'distributed');                                      -- label -> release

INSERT INTO link (id, link_type) VALUES
    ( 1, 103),
    ( 2, 105),   -- guitar + guest
    ( 3, 105),   -- no attributes
    ( 4, 148),   -- additional + piano
    ( 5, 149),   -- lead
    ( 6, 149),   -- no attributes
    ( 7, 121),
    ( 8,  65),
    ( 9, 168),   -- no attributes
    (10, 168),   -- additional
    (11, 360),
    (12, 254),
    (13, 268),
    (14, 278),
    (15, 244),
    (16, 281),
    (17,  11);

INSERT INTO link_attribute_type (id, name, root) VALUES
    (  1, 'additional',  1),
    (  3, 'vocal',       3),
    (  4, 'lead',        3),
    ( 14, 'instrument', 14),
    (180, 'piano',      14),
    (194, 'guest',     194),
    (229, 'guitar',     14);

-- interleaved on purpose: link 2, link 4, link 2, link 4
INSERT INTO link_attribute (link, attribute_type) VALUES
    ( 2, 229),
    ( 4,   1),
    ( 2, 194),
    ( 4, 180),
    ( 5,   4),
    (10,   1);

INSERT INTO l_artist_artist (link, entity0, entity1) VALUES
    (1, 4, 2),    -- Jonas Reed member of The Copper Owls
    (2, 6, 2),    -- Eddie Brandt guest guitar musician for The Copper Owls
    (3, 4, 1);    -- Jonas Reed supporting musician for Nina Vale

INSERT INTO l_artist_label (link, entity0, entity1) VALUES
    (7, 2, 3);    -- The Copper Owls had a recording contract with Copperfield Recordings

INSERT INTO l_artist_recording (link, entity0, entity1) VALUES
    (4, 1, 6),    -- Nina Vale additional piano performer of Iron Bell
    (5, 5, 2),    -- Mira Solis sang lead vocals on Salt Road
    (6, 1, 9);    -- Nina Vale sang on Duet at Dawn

INSERT INTO l_artist_release_group (link, entity0, entity1) VALUES
    (8, 5, 4);    -- Mira Solis is the subject of the tribute Songs for Mira

INSERT INTO l_artist_work (link, entity0, entity1) VALUES
    ( 9, 7, 1),   -- Clara Hume composer of Paper Lanterns
    (10, 1, 1),   -- Nina Vale additional composer of Paper Lanterns
    ( 9, 4, 2);   -- Jonas Reed composer of Iron Bell

INSERT INTO l_label_release (link, entity0, entity1) VALUES
    (11, 2, 6);   -- Tidewater Music distributed Night Market

INSERT INTO l_recording_url (link, entity0, entity1) VALUES
    (12, 6, 1),   -- Iron Bell can be purchased for download at shop.example.com
    (13, 3, 2);   -- '  salt road ' can be downloaded for free at free.example.org

INSERT INTO l_recording_work (link, entity0, entity1) VALUES
    (14, 1, 1),   -- Paper Lanterns (recording) -> Paper Lanterns (work), type 278: folds
    (15, 8, 2);   -- Harbor Medley is a medley including Iron Bell (work)

INSERT INTO l_work_work (link, entity0, entity1) VALUES
    (16, 3, 2);   -- Harbor Suite has part Iron Bell

INSERT INTO l_release_group_release_group (link, entity0, entity1) VALUES
    (17, 4, 6);   -- Songs for Mira is a cover album of Night Market

-- ---------------------------------------------------------------- access for the loader's role
GRANT USAGE ON SCHEMA musicbrainz TO musicbrainz;
GRANT SELECT ON ALL TABLES IN SCHEMA musicbrainz TO musicbrainz;

COMMIT;
