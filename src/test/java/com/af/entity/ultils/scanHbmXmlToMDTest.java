/*
 * Runs scanHbmXmlToMD.main end to end against a fixture tree and checks the Markdown files it
 * writes under doc. Before the run, the test plants a stale.md in doc. Afterwards it expects
 * exactly af-one.md and af-two.md, so the run must clear the folder and write one file for each
 * module with declared tables. The content checks match exact line sequences, newlines included:
 * table heading, file link, remark, entity name, primary key lines and column rows.
 */
package com.af.entity.ultils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

// surefire runs this test in target/test-classes/fixture, the fixture tree copied from src/test/resources/fixture
public class scanHbmXmlToMDTest {

    @Test
    public void writesOneMarkdownFileAModuleForDeclaredTables() throws Exception {
        Path doc = Path.of("doc");
        Files.createDirectories(doc);
        // The sorted listing below must no longer contain this file, which shows the doc folder is
        // emptied before writing.
        Files.writeString(doc.resolve("stale.md"), "old");

        // af-three holds an hbm file but no cfg file, so its table is undeclared and skipped
        scanHbmXmlToMD.main(new String[0]);

        // File.list gives no fixed order, so the names are sorted before the exact array
        // comparison.
        String[] names = new File("doc").list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"af-one.md", "af-two.md"}, names);

        String one = Files.readString(doc.resolve("af-one.md"), StandardCharsets.UTF_8);
        assertTrue(one.contains("# t_order\n[HBM文件直达链接](/src/main/resources/entity/af-one/hbm/t_order.hbm.xml)\n> 表名备注：订单表\n>\n> 实体名：Order\n"));
        assertTrue(one.contains("> * 主键名：orderId\n> * 主键类型：long\n> * 主键生成策略：identity\n"));
        assertTrue(one.contains("| orderId | orderId | long | 主键 |\n| orderNo | f_order_no | string | 订单号 |\n"));
        // A table without a remark is expected to show 无 on its remark line.
        assertTrue(one.contains("# t_item\n[HBM文件直达链接](/src/main/resources/entity/af-one/hbm/t_item.hbm.xml)\n> 表名备注：无\n>\n> 实体名：Item\n"));
        assertTrue(one.contains("> * 主键名：itemId\n> * 主键类型：int\n> * 主键生成策略：sequence\n"));
        assertTrue(one.contains("| price | f_price | double | 单价 |\n"));

        String two = Files.readString(doc.resolve("af-two.md"), StandardCharsets.UTF_8);
        assertTrue(two.contains("# t_customer\n"));
        assertTrue(two.contains("> 表名备注：客户表\n"));
        assertTrue(two.contains("> 实体名：Customer\n"));
        assertTrue(two.contains("> * 主键生成策略：native\n"));
        assertTrue(two.contains("| customerName | f_customer_name | string | 客户名 |\n"));
        // Guards against an undeclared table being written into another module's file.
        assertFalse(two.contains("t_undeclared"));
    }
}
