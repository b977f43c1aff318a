-- The product's own tables in the platform database: only the tables and columns its SQL uses.
CREATE TABLE IF NOT EXISTS t_isc_evn_variable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fdescription VARCHAR(500), fis_array CHAR(1) DEFAULT '0', fvalue VARCHAR(2000), ftype BIGINT);
CREATE TABLE IF NOT EXISTS t_isc_type_simple_value_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_isc_solution_center (fid BIGINT PRIMARY KEY, fisnew CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_iscb_hub_server (fdatacenter VARCHAR(100) PRIMARY KEY, fserver VARCHAR(500), fuser VARCHAR(100), fmode VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_iscb_hub_grant (fdatacenter VARCHAR(100), fmeta VARCHAR(200), fop VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_iscb_result_slice (fid VARCHAR(36), fseq INT, fdata CLOB, fcreatetime TIMESTAMP, PRIMARY KEY (fid, fseq));
CREATE TABLE IF NOT EXISTS t_isc_download_perm (furl VARCHAR(2000), fentity VARCHAR(100), fappid VARCHAR(50), fuserid VARCHAR(50));
