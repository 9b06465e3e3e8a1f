-- Tables of the spider database, shared by all services.
SET NAMES utf8mb4;

-- crawl tasks, shared by prod, deal and manager
CREATE TABLE IF NOT EXISTS url_task (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  serial_num VARCHAR(64),
  schule VARCHAR(64),
  queue_schule VARCHAR(64),
  queue_rate INT,
  details_schule VARCHAR(64),
  details_rate INT,
  `desc` VARCHAR(1024),
  min_crawl_count INT,
  execute_status INT DEFAULT 1,
  create_time DATETIME,
  create_user VARCHAR(64),
  modify_time DATETIME,
  modify_user VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS url_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  serial_num VARCHAR(64),
  url VARCHAR(1024),
  proxy_flag INT DEFAULT 0,
  site_type VARCHAR(16),
  cookie TEXT,
  user_agent VARCHAR(512),
  channel_desc VARCHAR(255),
  processor_type VARCHAR(64),
  persistence_type VARCHAR(64),
  region VARCHAR(64),
  region_desc VARCHAR(255),
  ruler_site VARCHAR(255),
  referer VARCHAR(1024),
  channel VARCHAR(255),
  status INT DEFAULT 1,
  queue_depth INT,
  create_time DATETIME,
  create_user VARCHAR(64),
  modify_time DATETIME,
  modify_user VARCHAR(64),
  pretreatment_type VARCHAR(64),
  pretreatment_param TEXT,
  charset VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS url_ruler (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  site VARCHAR(255),
  type SMALLINT,
  keyword VARCHAR(255),
  ruler TEXT,
  analytical_tools VARCHAR(16),
  empty_flag INT DEFAULT 0,
  next_page_para VARCHAR(255),
  prefix VARCHAR(255),
  suffix VARCHAR(255),
  replacement VARCHAR(255),
  default_value VARCHAR(255),
  time_patter VARCHAR(64),
  escape_html SMALLINT,
  create_time DATETIME,
  modify_time DATETIME
);

CREATE TABLE IF NOT EXISTS ruler_condition (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  ruler_id BIGINT,
  handler VARCHAR(32),
  value TEXT,
  sort INT DEFAULT 0
);

-- manager
CREATE TABLE IF NOT EXISTS filter_strategy (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  filter_content VARCHAR(255),
  filter_content_type INT,
  filter_type INT,
  state INT DEFAULT 1,
  modify_time DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

-- WeChat official accounts to crawl, shared with deal
CREATE TABLE IF NOT EXISTS we_chat_account (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  account VARCHAR(255),
  image VARCHAR(1024),
  channel VARCHAR(255),
  region_code VARCHAR(64),
  region_name VARCHAR(255),
  moth_id VARCHAR(255),
  moth_count INT,
  last_time DATETIME,
  content_filter TEXT,
  status INT DEFAULT 1,
  modify_time DATETIME
);

CREATE TABLE IF NOT EXISTS virtual_user_source (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  age_group VARCHAR(64),
  head_img VARCHAR(1024),
  house VARCHAR(255),
  marry VARCHAR(64),
  remark VARCHAR(1024),
  sex INT,
  type INT,
  work VARCHAR(255),
  sync INT DEFAULT 0,
  sync_time DATETIME,
  user_id BIGINT
);

-- monitor (shared with manager)
CREATE TABLE IF NOT EXISTS spider_monitor_report (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  serial_num VARCHAR(64),
  url_type VARCHAR(32),
  monitor_time DATETIME,
  prod_start INT DEFAULT 0,
  prod_end INT DEFAULT 0,
  download_start INT DEFAULT 0,
  download_end INT DEFAULT 0,
  deal_start INT DEFAULT 0,
  deal_end INT DEFAULT 0,
  save_start INT DEFAULT 0,
  save_end INT DEFAULT 0,
  save_insert INT DEFAULT 0,
  save_update INT DEFAULT 0,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS spider_exception_monitor (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  serial_num VARCHAR(64),
  url_type VARCHAR(32),
  flow_code VARCHAR(32),
  error_code VARCHAR(16),
  error_message TEXT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- deal content tables counted by the manager reports (news_N, wechat_news_N: id % 10; news_wechat), shared with deal
CREATE TABLE IF NOT EXISTS news_0 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_1 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_2 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_3 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_4 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_5 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_6 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_7 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_8 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_9 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), channel VARCHAR(255), url VARCHAR(1024), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), navigation VARCHAR(255), label VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_0 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_1 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_2 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_3 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_4 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_5 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_6 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_7 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_8 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS wechat_news_9 (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), name VARCHAR(255), account VARCHAR(255), channel VARCHAR(255), region VARCHAR(64), img_url TEXT, author VARCHAR(255), deploy_time VARCHAR(64), keyword VARCHAR(255), source VARCHAR(255), status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
CREATE TABLE IF NOT EXISTS news_wechat (id BIGINT PRIMARY KEY, serial_num VARCHAR(64), title VARCHAR(512), author VARCHAR(255), channel VARCHAR(255), deploy_time VARCHAR(64), region VARCHAR(64), source VARCHAR(255), wechat_mp VARCHAR(255), img_url TEXT, status INT DEFAULT 1, create_time DATETIME DEFAULT CURRENT_TIMESTAMP, modify_time DATETIME);
