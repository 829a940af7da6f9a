package com.ibm.assetlocator.javaProcessor.j2eeEngine.classloaders;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Builds a module's classpath by walking manifest Class-Path entries depth first and returning
 * them as one semicolon-separated string.
 */
public class ManifestClasspathUtil {
    /*
     * Take as input the module's name or path, and return the complete classpath from the inside out
     * the format is:
     * 
     * moduleA\WEB-INF\lib\clientService.jar;test.jar;A.jar
     * 
     * a semicolon delimited path starting from the location of the inputted module
     * followed by the manifest classpath file locations it depends on.
     * Recursively gather all the classpath from the manifest under META-INF of the provided moduleName
     */
    public static String getModuleDependencies(String earLocation, String moduleName){
        StringBuffer temp = new StringBuffer();
        addManifestClasspathRecursive(temp, earLocation, moduleName);
        return temp.toString();
    }
    
    // DFS:
    // add class path
    // find the next files
    // visit them (find files and do dfs)
    // NOTE: there may be a cycle in manifest file class path, and such we add a check if we visited this module before
    static void addManifestClasspathRecursive(StringBuffer classpath, String earLocation, String name){
        // A path already present in the accumulated string is not walked again, which stops
        // manifests that refer to each other from recursing forever.
        if(classpath.toString().indexOf(earLocation + File.separator + name) != -1){
            return; // block recursive dependencies from getting into an infinite recursive loop
        }
        // Appending before reading the manifest marks this module as visited, so a dependency that
        // points back stops at the check above.
        classpath.append(earLocation + File.separator + name + ";");
        try {
            Manifest manifest = null;
            // separate between jar and war manifests
            final File file = new File(earLocation + File.separator + name);
            // A plain file is read as a jar; anything else is treated as an exploded directory
            // holding META-INF/MANIFEST.MF.
            if( file.isFile()){ 
                JarFile jar = new JarFile(file);
                try {
                    manifest = jar.getManifest();
                } finally {
                    jar.close();
                }
            } else {
                // assume that is a war then
                FileInputStream in = new FileInputStream(earLocation + File.separator + name + File.separator + "META-INF" + File.separator + "MANIFEST.MF");
                try {
                    manifest = new Manifest(in);
                } finally {
                    in.close();
                }
            }
            // A jar without a manifest yields null here, and the catch below ends the walk for
            // that module; its own path stays in the result.
            Attributes attr = manifest.getMainAttributes();
            String val = attr.getValue("Class-Path");
            if(val != null){   
                // Entries are split on whitespace and each is resolved against earLocation, not
                // against the module that listed it.
                StringTokenizer token = new StringTokenizer(val);
                while(token.hasMoreTokens()){
                    addManifestClasspathRecursive(classpath, earLocation, token.nextToken());
                }
            }
            return;
        } catch (Exception e){
            // module has no readable manifest
        }
        return;
    }
}
