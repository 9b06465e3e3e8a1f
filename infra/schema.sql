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

-- prod-service
CREATE TABLE IF NOT EXISTS login_account (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  serial_num VARCHAR(64),
  login_url VARCHAR(1024),
  para_name VARCHAR(255),
  username VARCHAR(255),
  password VARCHAR(255),
  timeout INT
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

-- monitor-service: written by monitor-service, read by manager-service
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

-- deal-service
-- news, its content and its comments, sharded by id % 10 (news_0..news_9 …)
CREATE TABLE IF NOT EXISTS news_0 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_0_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_0 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_0 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_0_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_1 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_1_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_1 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_1 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_1_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_2 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_2_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_2 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_2 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_2_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_3 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_3_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_3 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_3 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_3_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_4 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_4_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_4 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_4 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_4_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_5 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_5_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_5 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_5 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_5_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_6 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_6_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_6 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_6 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_6_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_7 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_7_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_7 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_7 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_7_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_8 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_8_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_8 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_8 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_8_source (source_id)
);
CREATE TABLE IF NOT EXISTS news_9 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  channel VARCHAR(255),
  url VARCHAR(1024),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  navigation VARCHAR(512),
  label VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_news_9_url (url(255))
);
CREATE TABLE IF NOT EXISTS news_content_9 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS news_comment_9 (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  comment_times INT,
  praise_times INT,
  KEY idx_news_comment_9_source (source_id)
);

CREATE TABLE IF NOT EXISTS news_wechat (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  author VARCHAR(255),
  channel VARCHAR(255),
  deploy_time VARCHAR(64),
  region VARCHAR(64),
  source VARCHAR(255),
  wechat_mp VARCHAR(255),
  img_url VARCHAR(2048),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);

CREATE TABLE IF NOT EXISTS news_wechat_content (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);

-- WeChat official accounts, shared with manager-service (its entity's table name)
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

-- WeChat news, sharded by id % 10
CREATE TABLE IF NOT EXISTS wechat_news_0 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_0 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_1 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_1 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_2 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_2 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_3 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_3 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_4 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_4 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_5 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_5 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_6 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_6 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_7 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_7 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_8 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_8 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS wechat_news_9 (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  title VARCHAR(512),
  name VARCHAR(255),
  account VARCHAR(128),
  channel VARCHAR(255),
  region VARCHAR(64),
  img_url VARCHAR(2048),
  author VARCHAR(255),
  deploy_time VARCHAR(64),
  keyword VARCHAR(512),
  source VARCHAR(255),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME
);
CREATE TABLE IF NOT EXISTS wechat_news_content_9 (
  news_id BIGINT PRIMARY KEY,
  content MEDIUMTEXT
);

CREATE TABLE IF NOT EXISTS division (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(32),
  name VARCHAR(255),
  full_name VARCHAR(512),
  level INT
);

CREATE TABLE IF NOT EXISTS video_comment (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id BIGINT,
  content TEXT,
  nickname VARCHAR(255),
  auth_img VARCHAR(1024),
  deploy_time DATETIME,
  praise_times INT,
  comment_times INT
);

-- short videos (KUAIYINSHI list, DOUYIN / TIKTOK detail) and pear news videos with their comments
CREATE TABLE IF NOT EXISTS video (
  id BIGINT PRIMARY KEY,
  video_id VARCHAR(255),
  video_url VARCHAR(2048),
  video_img VARCHAR(2048),
  source_url VARCHAR(2048),
  avatar VARCHAR(2048),
  nickname VARCHAR(255),
  `desc` TEXT,
  width_ratio VARCHAR(32),
  zan INT,
  channel VARCHAR(255),
  source VARCHAR(255),
  serial_num VARCHAR(64),
  status INT DEFAULT 1,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  modify_time DATETIME,
  KEY idx_video_video_id (video_id)
);

CREATE TABLE IF NOT EXISTS news_video (
  id BIGINT PRIMARY KEY,
  url_code VARCHAR(64),
  count_id VARCHAR(128),
  title VARCHAR(512),
  summary TEXT,
  image VARCHAR(1024),
  comment_times VARCHAR(32),
  praise_times VARCHAR(32),
  user_img VARCHAR(1024),
  user_name VARCHAR(255),
  deploy_time DATETIME,
  url1 VARCHAR(1024),
  url2 VARCHAR(1024),
  url3 VARCHAR(1024),
  url4 VARCHAR(1024),
  size1 VARCHAR(32),
  size2 VARCHAR(32),
  size3 VARCHAR(32),
  size4 VARCHAR(32),
  duration VARCHAR(32),
  serial_num VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS news_video_comment (
  id BIGINT PRIMARY KEY,
  parent_id BIGINT,
  source_id VARCHAR(128),
  nickname VARCHAR(255),
  content TEXT,
  deploy_time DATETIME,
  praise_times INT,
  comment_times INT,
  image VARCHAR(1024)
);

-- recruitment: companies and jobs (read by the recruit job of deal-job)
CREATE TABLE IF NOT EXISTS company (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  url VARCHAR(1024),
  url_code INT,
  company_name VARCHAR(255),
  logo_url VARCHAR(1024),
  register_time VARCHAR(64),
  industry VARCHAR(255),
  company_type VARCHAR(255),
  register_money VARCHAR(255),
  company_scale VARCHAR(255),
  region VARCHAR(64),
  longitude VARCHAR(32),
  latitude VARCHAR(32),
  website VARCHAR(1024),
  `desc` TEXT,
  address VARCHAR(512),
  linkman VARCHAR(255),
  phone VARCHAR(255),
  mobile VARCHAR(255),
  email VARCHAR(255),
  status INT DEFAULT 1,
  modify_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY idx_company_url (url(255))
);

CREATE TABLE IF NOT EXISTS work (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  url VARCHAR(1024),
  url_code INT,
  name VARCHAR(255),
  `desc` TEXT,
  end_time VARCHAR(64),
  deploy_time VARCHAR(64),
  experience VARCHAR(255),
  education VARCHAR(255),
  region VARCHAR(64),
  salary VARCHAR(255),
  people_num VARCHAR(64),
  age VARCHAR(64),
  sex VARCHAR(32),
  work_type VARCHAR(255),
  company_url VARCHAR(1024),
  company_simple_name VARCHAR(255),
  address VARCHAR(512),
  email VARCHAR(255),
  linkman VARCHAR(255),
  mobile VARCHAR(255),
  phone VARCHAR(255),
  status INT DEFAULT 1,
  modify_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY idx_work_url (url(255))
);

CREATE TABLE IF NOT EXISTS coupon_goods (
  id BIGINT PRIMARY KEY,
  serial_num VARCHAR(64),
  item_id BIGINT,
  goods_url VARCHAR(1024),
  list_thumbnail VARCHAR(1024),
  category VARCHAR(255),
  goods_title VARCHAR(512),
  day_sales INT,
  original_price DECIMAL(12, 2),
  total_sales INT,
  coupon_price DECIMAL(12, 2),
  coupon_after_price DECIMAL(12, 2),
  coupon_url VARCHAR(1024),
  recommend_words TEXT,
  taokouling VARCHAR(255),
  effective_start_time DATETIME,
  effective_end_time DATETIME,
  goods_detail MEDIUMTEXT,
  detail_head_imgs TEXT,
  store_head_img VARCHAR(1024),
  store_name VARCHAR(255),
  goods_score DOUBLE,
  seller_score DOUBLE,
  logistices_score DOUBLE,
  status INT DEFAULT 1,
  modify_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY idx_coupon_goods_item (item_id)
);
