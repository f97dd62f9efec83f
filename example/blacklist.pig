-- Flags each ad whose text matches its country's list. Run from the project root after
-- `mvn package`, as the README shows.
REGISTER 'target/is-blacklisted-udf-1.0.jar';
DEFINE IsBlacklisted com.ebay.ecg.bolt.bigdata.pig.udf.IsBlacklisted();

ads = LOAD 'example/ads.tsv' USING PigStorage('\t') AS (country:chararray, text:chararray);
flagged = FOREACH ads GENERATE country, text, IsBlacklisted(country, text) AS blacklisted;
DUMP flagged;
