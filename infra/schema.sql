-- Tables of the spider database, shared by all services.
SET NAMES utf8mb4;
