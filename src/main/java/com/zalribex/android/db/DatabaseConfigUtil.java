/*
 * Standalone entry point that writes the ORMLite table configuration to ormlite_config.txt through
 * the inherited writeConfigFile.
 */
package com.zalribex.android.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil{

	// Generates the ORMLite configuration file
	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt");
	}	
}
