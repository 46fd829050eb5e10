/*
 * Scans src/main/resources/entity/ recursively, collecting .hbm.xml mapping paths and, as soon as
 * it meets .cfg.xml files, parsing them into per-module maps from mapping file name to the XML
 * comment just before that mapping. main first deletes the entries in doc, then scanHbmFile turns
 * each collected mapping file into an XMLProperties and calls toMD, which appends it to
 * doc/<module>.md. All table comments are gathered before any toMD runs, because findFileByFolder
 * finishes before the loop starts. State passes through the static fields: the path list, and the
 * comment map that XMLProperties reads. A module is the path segment starting with "af-".
 */
package com.af.entity.ultils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class scanHbmXmlToMD {
    /**
     * Filled by findFileByFolder in directory listing order and read by scanHbmFile.
     */
    private static final List<String> allXmlPath = new ArrayList<>();
    /**
     * Keyed by module name; each inner map goes from mapping file name to table comment, and it is
     * public because XMLProperties.toMD reads it.
     */
    public static final Map<String, Map<String, String>> allTableNameCommentMapping = new HashMap<>();
    private static final String basePath = "src/main/resources/entity/";

    /**
     * When false, mapping files not named by any cfg mapping of their module are left out of the
     * markdown.
     */
    public static final boolean exportMDEvenHBMNotDeclare = false;
    public static final String exportFolder = "doc";


    public static void main(String[] args) {
        File docFolder = new File("doc");
        File[] files = docFolder.listFiles();
        assert files != null;
        for (File file : files) {
            // 删除文件夹下的所有内容
            file.delete();
        }
        scanHbmFile();
    }

    private static void scanHbmFile() {
        File entityFolder = new File(basePath);
        findFileByFolder(entityFolder);
        int total = allXmlPath.size();
        System.out.println("===============================================");
        System.out.println("开始扫描  共发现[ " + total + " ]个配置");
        for (int i = 0; i < allXmlPath.size(); i++) {
            System.out.println("正在扫描.....当前进度 " + (i + 1) + " / " + total);
            // Each file is parsed and written before the next one, so a parse failure stops the
            // run with the earlier tables already written.
            XMLProperties xmlProperties = scanHbm(allXmlPath.get(i));
            xmlProperties.toMD();
        }
        System.out.println("扫描配置完成！");
    }

    /**
     * Only the first class element is read, and the table and entity-name attributes on it, name
     * and type on id and property, class on generator and name on column are all required; a
     * missing one causes a NullPointerException that the catch rethrows as RuntimeException.
     */
    private static XMLProperties scanHbm(String path) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        XMLProperties xmlProperties = new XMLProperties();
        String modalName = getModalNameFromPath(path);
        xmlProperties.setModalName(modalName);
        // 扫描有几种情况。property下有column但是也可能有有formula。两个不为一组。
        // 该字段可能有comment也可能没有。
        xmlProperties.setHbmPath(path);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 解析时不加载外部实体和DTD
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId,
                                                 String systemId) throws SAXException, IOException {
                    return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                }
            });
            Document document = db.parse(path);
            // hibernate-mapping class table = "" entity-name = ""
            NodeList classList = document.getElementsByTagName("class");
            Node head = classList.item(0);
            NamedNodeMap headAttributes = head.getAttributes();
            String tableName = headAttributes.getNamedItem("table").getTextContent();
            String entityName = headAttributes.getNamedItem("entity-name").getTextContent();
            xmlProperties.setTableName(tableName);
            xmlProperties.setTableEntityName(entityName);

            // id , 解析出attribute[name,type]和generator class="identity" 下级节点
            NodeList childNodeList = head.getChildNodes();
            for (int i = 0; i < childNodeList.getLength(); i++) {
                // Whitespace text and XML comments sit between the elements as child nodes and are
                // skipped.
                if (childNodeList.item(i).getNodeName().equals("#text") || childNodeList.item(i).getNodeName().equals("#comment")){
                    // 除去一些程序不用的节点
                } else {
                    Node childNode = childNodeList.item(i);

                    // ==== parser column ====
                    NamedNodeMap childNodeAttributes = childNode.getAttributes();
                    // If the id has no generator child, PKGenerator stays null and appears as
                    // "null" in the markdown.
                    if (childNode.getNodeName().equals("id")){ // parser key
                        String pkName = childNodeAttributes.getNamedItem("name").getTextContent();
                        String pkType = childNodeAttributes.getNamedItem("type").getTextContent();
                        xmlProperties.setPKName(pkName);
                        xmlProperties.setPKType(pkType);
                        NodeList nodeConfigList = childNode.getChildNodes();
                        for (int configIndex = 0; configIndex < nodeConfigList.getLength(); configIndex++) {
                            if (nodeConfigList.item(configIndex).getNodeName().equals("#text") || nodeConfigList.item(configIndex).getNodeName().equals("#comment")) {
                                // 除去一些程序不用的节点
                            } else {
                                Node configNode = nodeConfigList.item(configIndex);
                                if (configNode.getNodeName().equals("generator")){
                                    String generatorType = configNode.getAttributes().getNamedItem("class").getTextContent();
                                    xmlProperties.setPKGenerator(generatorType);
                                }
                            }
                        }
                    } else if (childNode.getNodeName().equals("property")){ // common column
                        XMLColumnProperties xmlColumnProperties = new XMLColumnProperties();
                        NodeList nodeConfigList = childNode.getChildNodes();
                        String name = childNodeAttributes.getNamedItem("name").getTextContent();
                        String type = childNodeAttributes.getNamedItem("type").getTextContent();
                        xmlColumnProperties.setName(name);
                        xmlColumnProperties.setType(type);
                        for (int configIndex = 0; configIndex < nodeConfigList.getLength(); configIndex++) {
                            if (nodeConfigList.item(configIndex).getNodeName().equals("#text") || nodeConfigList.item(configIndex).getNodeName().equals("#comment")) {
                                // 除去一些程序不用的节点
                            } else {
                                Node configNode = nodeConfigList.item(configIndex);
                                // With several column children, the last one sets the database
                                // name.
                                if (configNode.getNodeName().equals("column")){
                                    String dbPropertiesName = configNode.getAttributes().getNamedItem("name").getTextContent();
                                    // 存在column标签没有comment
                                    xmlColumnProperties.setDBName(dbPropertiesName);
                                }
                                // 获得comment
                                NodeList subConfigList = configNode.getChildNodes();
                                if (subConfigList.getLength() > 0){
                                    for (int subIndex = 0; subIndex < subConfigList.getLength(); subIndex++) {
                                        if (subConfigList.item(subIndex).getNodeName().equals("#text") || subConfigList.item(subIndex).getNodeName().equals("#comment")) {
                                            // 除去一些程序不用的节点
                                        } else {
                                            Node subConfigNode = subConfigList.item(subIndex);
                                            if (subConfigNode.getNodeName().equals("comment")){
                                                xmlColumnProperties.setComment(subConfigNode.getTextContent());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 解析完成后放入XMLProperties封装类
                        xmlProperties.getColumns().add(xmlColumnProperties);
                    }
                }
            }
            return xmlProperties;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 从路径名中获得当前模块名
    private static String getModalNameFromPath(String path){
        // For "src/main/resources/entity/af-sys/hbm/User.hbm.xml", start points at "af-" and end
        // at the next separator, giving "af-sys"; a path without "af-" makes substring throw.
        int start = path.indexOf("af-");
        int end = path.indexOf(File.separator, start);
        return path.substring(start, end);
    }


    /**
     * Depth-first, and cfg files are parsed as soon as they are met, so the comment map is
     * complete once the top-level call returns.
     */
    private static void findFileByFolder(File folder) {
        File[] files = folder.listFiles();
        assert files != null;
        for (File file : files) {
            if (file.isDirectory()) {
                findFileByFolder(file);
            } else {
                String fileName = file.getName();
                if (fileName.endsWith(".hbm.xml")) {
                    // 获得文件路径
                    allXmlPath.add(file.getPath());
                }
                if (fileName.endsWith(".cfg.xml")) {
                    // 获得文件路径
                    findAllTableComment(file.getPath());
                }
            }
        }
    }

    /**
     * Each XML comment under session-factory is held until the next mapping element and attached
     * to it; with several comments in a row the last one wins, it is cleared after each mapping,
     * and a mapping with no preceding comment gets "无".
     */
    private static void findAllTableComment(String path) {
        String modalName = getModalNameFromPath(path);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Map<String, String> modalTableNameMapping = new HashMap<>();
        try {
            // Turns off DTD validation; together with the stub resolver below, the file is parsed
            // without reading its declared DTD.
            dbf.setValidating(false);//设置一些java API
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 解析时不加载外部实体和DTD
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId,
                                                 String systemId) throws SAXException, IOException {
                    return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                }
            });
            Document document = db.parse(path);
            NodeList headNode = document.getElementsByTagName("session-factory");
            Node headItem = headNode.item(0);
            NodeList nodeList = headItem.getChildNodes();
            String tableNameComment = null;
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Comment nodes are named "#comment"; whitespace text nodes between a comment and
                // its mapping do not clear the held comment.
                if (node.getNodeName().startsWith("#comment")){
                    tableNameComment = node.getTextContent();
                } else if (node.getNodeName().equals("mapping")) {
                    String textContent = node.getAttributes().getNamedItem("resource").getTextContent();
                    // Only the last path segment is kept, e.g. "com/x/hbm/User.hbm.xml" becomes
                    // "User.hbm.xml", so it matches toMD's key only when the mapping file sits
                    // directly inside an hbm folder.
                    String[] split = textContent.split("/");
                    String tableHbmName = split[split.length - 1];
                    if (tableNameComment != null){
                        modalTableNameMapping.put(tableHbmName, tableNameComment);
                    } else {
                        modalTableNameMapping.put(tableHbmName, "无");
                    }
                    tableNameComment = null;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Several cfg files in one module merge into one map, and a later file overwrites comments
        // for the same mapping name.
        if (allTableNameCommentMapping.containsKey(modalName)) {
            Map<String, String> origin = allTableNameCommentMapping.get(modalName);
            origin.putAll(modalTableNameMapping);
        } else {
            allTableNameCommentMapping.put(modalName, modalTableNameMapping);
        }
    }

}
