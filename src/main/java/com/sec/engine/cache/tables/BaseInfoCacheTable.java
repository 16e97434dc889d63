/*
 * Describes the baseInfo_cache table, one row per unique fast_hash holding an app's package and
 * name, version, install and update times, size, several hashes, type and flag integers, language
 * and extra text, for CacheTable's shared lifecycle.
 */
package com.sec.engine.cache.tables;

import com.sec.engine.cache3.CacheTable;

public final class BaseInfoCacheTable extends CacheTable
{
	@Override
	public final String createSql()
	{
		// The CacheTable type constants already end in a comma, so the final extra column takes a
		// bare " TEXT" to keep the column list valid before the closing parenthesis.
		return "CREATE TABLE ".concat("baseInfo_cache")
				.concat(" ( ")
				.concat("fast_hash").concat(" TEXT PRIMARY KEY,")
				.concat("path").concat(CacheTable.TYPE_TEXT)
				.concat("pkg").concat(CacheTable.TYPE_TEXT)
				.concat("app_name").concat(CacheTable.TYPE_TEXT)
				.concat("version_name").concat(CacheTable.TYPE_TEXT)
				.concat("version_code").concat(CacheTable.TYPE_INTEGER)
				.concat("first_install_time").concat(CacheTable.TYPE_INTEGER)
				.concat("last_update_time").concat(CacheTable.TYPE_TEXT)
				.concat("app_source").concat(CacheTable.TYPE_TEXT)
				.concat("apk_size").concat(CacheTable.TYPE_INTEGER)
				.concat("apk_md5").concat(CacheTable.TYPE_TEXT)
				.concat("mf_md5").concat(CacheTable.TYPE_TEXT)
				.concat("signblock_hash").concat(CacheTable.TYPE_TEXT)
				.concat("new_keyhash").concat(CacheTable.TYPE_TEXT)
				.concat("keyset_hash").concat(CacheTable.TYPE_TEXT)
				.concat("cert_hash").concat(CacheTable.TYPE_TEXT)
				.concat("app_type").concat(CacheTable.TYPE_INT)
				.concat("extra_flag").concat(CacheTable.TYPE_INT)
				.concat("language").concat(CacheTable.TYPE_TEXT)
				.concat("modify_time").concat(CacheTable.TYPE_INTEGER)
				.concat("extra").concat(" TEXT")
				.concat(" );");
	}

	@Override
	public final String tableName()
	{
		// Must match the name in createSql, because upgrade and downgrade drop the table by this
		// name.
		return "baseInfo_cache";
	}

}
