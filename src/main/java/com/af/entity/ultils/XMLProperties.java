/*
 * Holds what was parsed from one mapping file (table name, entity name, primary key and column
 * list) and writes it as a markdown section into a per-module file under doc/. scanHbmXmlToMD
 * fills it through the setters and then calls toMD, which looks up the table comment in the static
 * map that the scanner built earlier from the configuration files. modalName and hbmPath must be
 * set before toMD runs, because it uses both to find the comment and to name the output file.
 */
package com.af.entity.ultils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class XMLProperties {
    private String modalName;

    private String hbmPath;
    private String tableName;
    private String tableEntityName;
    private String PKName;
    private String PKType;
    private String PKGenerator;
    /**
     * Starts as an empty list so the scanner can append each parsed property straight through
     * getColumns().add.
     */
    private List<XMLColumnProperties> columns = new ArrayList<>();

    @Override
    public String toString() {
        return "XMLProperties{" +
                "tableName='" + tableName + '\'' +
                ", tableEntityName='" + tableEntityName + '\'' +
                ", PKName='" + PKName + '\'' +
                ", PKType='" + PKType + '\'' +
                ", PKGenerator='" + PKGenerator + '\'' +
                ", columns=" + columns +
                '}';
    }

    public void toMD(){
        Map<String, String> tableCommentMap = scanHbmXmlToMD.allTableNameCommentMapping.get(modalName);
        // The lookup key is the part of the path after "hbm" plus the separator: for
        // ".../af-sys/hbm/User.hbm.xml", start + 4 skips "hbm/" and gives "User.hbm.xml", which is
        // the key findAllTableComment stores for the same mapping.
        int start = hbmPath.indexOf("hbm" + File.separator);
        String targetKey = hbmPath.substring(start + 4);
        String tableComment = "";
        // With a comment found, it is used; otherwise the constant flag decides whether to write
        // the table with an empty comment, and since that flag is false, undeclared mapping files
        // produce no output at all.
        if (tableCommentMap != null && tableCommentMap.containsKey(targetKey)){
            tableComment = tableCommentMap.get(targetKey);
        } else if (scanHbmXmlToMD.exportMDEvenHBMNotDeclare){
            tableComment = "";
        } else {
            return;
        }

        // markdown formatter
        StringBuilder sb = new StringBuilder();
        sb.append("# ").append(tableName).append("\n");
        // The regex "\\\\" matches one backslash, so Windows paths become slash-separated links.
        sb.append("[HBM文件直达链接](/").append(hbmPath.replaceAll("\\\\", "/")).append(")");
        sb.append("\n");
        sb.append("> 表名备注：").append(tableComment).append("\n");
        sb.append(">\n");
        sb.append("> 实体名：").append(tableEntityName).append("\n");
        sb.append("\n");
        sb.append("## 主键\n");
        sb.append("> * 主键名：").append(PKName).append("\n");
        sb.append("> * 主键类型：").append(PKType).append("\n");
        sb.append("> * 主键生成策略：").append(PKGenerator).append("\n");
        sb.append("\n");

        sb.append("## 数据\n");
        sb.append("| 数据名 | 数据在数据库中列名 | 数据类型 | 备注 |\n");
        sb.append("| :----: | :----------------: | :------: | :--: |\n");
        // The primary key is always the first row, followed by the columns in the order they were
        // parsed; any null field is written as the text "null".
        sb.append("| ").append(PKName).append(" | ").append(PKName).append(" | ").append(PKType).append(" | 主键 |\n");
        for (XMLColumnProperties properties : columns) {
            String name = properties.getName();
            String dbName = properties.getDBName();
            String type = properties.getType();
            String comment = properties.getComment();

            sb.append("| ").append(name).append(" | ").append(dbName).append(" | ").append(type).append(" | ").append(comment).append(" |\n");
        }

        // The blank lines separate this table from the next one appended to the same module file.
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");

        FileWriter fileWriter = null;
        try {
            File file = new File("doc/" + modalName + ".md");
            // The first table of a module creates the file and later tables append to it, which is
            // why main empties doc before a run; the doc folder must already exist or the
            // IOException is rethrown.
            if (!file.exists()){
                fileWriter = new FileWriter("doc/" + modalName + ".md", false);
            } else {
                fileWriter = new FileWriter("doc/" + modalName + ".md", true);
            }
            fileWriter.write(sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                assert fileWriter != null;
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public XMLProperties() {
    }

    public String getTableName() {
        return tableName;
    }

    public String getModalName() {
        return modalName;
    }

    public String getHbmPath() {
        return hbmPath;
    }

    public void setHbmPath(String hbmPath) {
        this.hbmPath = hbmPath;
    }

    public void setModalName(String modalName) {
        this.modalName = modalName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableEntityName() {
        return tableEntityName;
    }

    public void setTableEntityName(String tableEntityName) {
        this.tableEntityName = tableEntityName;
    }

    public String getPKName() {
        return PKName;
    }

    public void setPKName(String PKName) {
        this.PKName = PKName;
    }

    public String getPKType() {
        return PKType;
    }

    public void setPKType(String PKType) {
        this.PKType = PKType;
    }

    public String getPKGenerator() {
        return PKGenerator;
    }

    public void setPKGenerator(String PKGenerator) {
        this.PKGenerator = PKGenerator;
    }

    public List<XMLColumnProperties> getColumns() {
        return columns;
    }

    /**
     * Replaces the list; getColumns returns the live list rather than a copy, so additions through
     * it show up here.
     */
    public void setColumns(List<XMLColumnProperties> columns) {
        this.columns = columns;
    }
}
