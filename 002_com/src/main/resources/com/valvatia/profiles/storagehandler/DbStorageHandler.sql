create table valvatia_profileset (
    profileset_name varchar(254) not null primary key,
    description varchar(4000),
    last_modified bigint not null,
    last_modified_by varchar(254),
    visibility varchar(254),
    profileset_xml clob not null
);
create table valvatia_profile (
    profileset_name varchar(254) not null,
    profile_name varchar(254) not null,
    parent_name varchar(254),
    container smallint not null,
    last_modified bigint not null,
    profile_xml clob not null,
    primary key (profileset_name, profile_name)
);
create table valvatia_segment (
    profileset_name varchar(254) not null,
    profile_name varchar(254) not null,
    segment_name varchar(254) not null,
    primary key (profileset_name, profile_name, segment_name)
);
create table valvatia_profileset_lock (
    profileset_name varchar(254) not null primary key,
    locked_by varchar(254),
    lock_time bigint not null
);
