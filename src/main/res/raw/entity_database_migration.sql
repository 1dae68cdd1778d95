-- Brings an entity database at version 0 to the layout RCEntityDatabase reads (version 1).
-- Every statement may run again on a database that already has the layout.

-- entities: people, places, things, events and topics
CREATE TABLE IF NOT EXISTS entities (id INTEGER PRIMARY KEY, identifier VARCHAR, title VARCHAR, caption VARCHAR, entity_type_id INTEGER);

-- verse ranges, packed as book << 16 | chapter << 8 | verse
CREATE VIRTUAL TABLE IF NOT EXISTS verse_ranges USING rtree(rowid,start,end);

-- cross reference groups; each belongs to one entity
CREATE TABLE IF NOT EXISTS cross_reference_groups (id INTEGER PRIMARY KEY, title VARCHAR, subtitle VARCHAR, sort_index INTEGER, entities_id INTEGER);
CREATE INDEX IF NOT EXISTS cross_reference_groups_on_entities_id_index ON cross_reference_groups (entities_id);

-- entity <-> verse range
CREATE TABLE IF NOT EXISTS entities_verse_ranges (id INTEGER PRIMARY KEY, entities_id INTEGER, verse_ranges_id INTEGER);
CREATE INDEX IF NOT EXISTS entities_verse_ranges_on_entities_id_index ON entities_verse_ranges (entities_id);
CREATE INDEX IF NOT EXISTS entities_verse_ranges_on_verse_ranges_id_index ON entities_verse_ranges (verse_ranges_id);

-- cross reference group <-> verse range
CREATE TABLE IF NOT EXISTS cross_reference_groups_verse_ranges (id INTEGER PRIMARY KEY, cross_reference_groups_id INTEGER, verse_ranges_id INTEGER);
CREATE INDEX IF NOT EXISTS cross_reference_groups_verse_ranges_on_cross_reference_groups_id_index ON cross_reference_groups_verse_ranges (cross_reference_groups_id);
CREATE INDEX IF NOT EXISTS cross_reference_groups_verse_ranges_on_verse_ranges_id_index ON cross_reference_groups_verse_ranges (verse_ranges_id);

-- entity -> related entity ("see also")
CREATE TABLE IF NOT EXISTS related_entities (id INTEGER PRIMARY KEY, source_entity_id INTEGER, destination_entity_id INTEGER);
