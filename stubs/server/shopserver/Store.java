/*
 * Stand-in for the shop server's member, upload and order records (part of the test shop server
 * that replaces the remote shop server the app talks to). Members, SMS codes and upload ids live
 * in memory for the life of the process; uploaded files and placed orders are written to disk.
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Store {

    private static final String PHONE = "^[1][0-9]+\\d{9}";

    private final Catalog catalog;
    private final File uploadDir;
    private final File orderDir;
    private final SecureRandom random = new SecureRandom();

    /** phone -> last code sent. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** username -> member {id, username, pwd, image}. */
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<String, Map<String, Object>>();
    /** upload id -> stored file name. */
    private final Map<Long, String> uploads = new HashMap<Long, String>();
    private long nextMemberId = 10001;
    private long nextUploadId = 1;
    private int orderSeq;

    public Store(Catalog catalog, File uploadDir, File orderDir) {
        this.catalog = catalog;
        this.uploadDir = uploadDir;
        this.orderDir = orderDir;
    }

    public File uploadDir() {
        return uploadDir;
    }

    private static Map<String, Object> error(String key, String info) {
        return Json.obj(key, "error", "info", info);
    }

    // ---- registration and login ----------------------------------------------------------------

    /** reg_phone_code.do: a new 6-digit code for the phone, told in the reply (test server). */
    public synchronized Map<String, Object> sendCode(String phone) {
        if (phone == null || !phone.trim().matches(PHONE)) {
            return error("result", "请输入正确的手机号");
        }
        phone = phone.trim();
        if (members.containsKey(phone)) {
            return error("result", "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return Json.obj("result", "ok", "info", "验证码已发送至" + phone + "（测试服务器，验证码：" + code + "）");
    }

    /** register.do: checks the code sent to the phone and stores the member. */
    public synchronized Map<String, Object> register(String phone, String code, String password) {
        if (phone == null || !phone.trim().matches(PHONE)) {
            return error("result", "请输入正确的手机号");
        }
        phone = phone.trim();
        if (members.containsKey(phone)) {
            return error("result", "该手机号已注册");
        }
        String sent = codes.get(phone);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            return error("result", "验证码错误");
        }
        if (password == null || password.isEmpty()) {
            return error("result", "请输入密码");
        }
        codes.remove(phone);
        long id = nextMemberId++;
        Map<String, Object> m = Json.obj("id", id, "username", phone, "pwd", md5(md5(password)),
                "image", catalog.headImage());
        members.put(phone, m);
        return Json.obj("result", "ok", "memberId", id, "username", phone, "image", m.get("image"));
    }

    /** app_auto_login.do: userName and the md5(md5(password)) hex, compared case-insensitively. */
    public synchronized Map<String, Object> autoLogin(String userName, String pwd) {
        Map<String, Object> m = userName == null ? null : members.get(userName.trim());
        if (m == null || pwd == null || !pwd.trim().equalsIgnoreCase((String) m.get("pwd"))) {
            return error("res", "用户名或密码错误");
        }
        return Json.obj("res", "ok");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- uploads -------------------------------------------------------------------------------

    /** uploadTaobaoPhoto.do: stores the file under uuid + original extension. */
    public Map<String, Object> upload(String originalName, byte[] content) throws IOException {
        String ext = "";
        if (originalName != null) {
            String base = originalName.substring(Math.max(originalName.lastIndexOf('/'), originalName.lastIndexOf('\\')) + 1);
            int dot = base.lastIndexOf('.');
            if (dot >= 0 && base.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
                ext = base.substring(dot).toLowerCase(Locale.ROOT);
            }
        }
        String name = UUID.randomUUID().toString() + ext;
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, name).toPath(), content);
        long id;
        synchronized (this) {
            id = nextUploadId++;
            uploads.put(id, name);
        }
        return Json.obj("result", "ok", "url", name, "id", id);
    }

    private boolean isUploadedName(String name) {
        return name != null && !name.isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(uploadDir, name).isFile();
    }

    private synchronized boolean isUploadedId(String id) {
        try {
            return id != null && uploads.containsKey(Long.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    /** taobao_submit.do: checks every photo of the cart was uploaded, prices it and stores the order. */
    public Map<String, Object> submit(String workname, String wangwang, String mobile, String cartText)
            throws IOException {
        if (isBlank(workname) || isBlank(wangwang) || isBlank(mobile)) {
            return error("res", "请填写作品名称、旺旺号和手机号");
        }
        if (!mobile.trim().matches(PHONE)) {
            return error("res", "请输入正确的手机号");
        }
        List<Object> cart;
        try {
            cart = Json.list(Json.parse(cartText));
        } catch (RuntimeException e) {
            return error("res", "订单数据有误");
        }
        if (cart.isEmpty()) {
            return error("res", "购物车为空");
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Object o : cart) {
            Map<String, Object> row;
            Map<String, Object> detail;
            try {
                row = Json.map(o);
                detail = Json.map(Json.parse(Json.str(row, "detail")));
            } catch (RuntimeException e) {
                return error("res", "订单数据有误");
            }
            long dgid = Json.lng(row, "dgid", -1);
            long num = Json.lng(row, "num", 1);
            if (Json.lng(row, "type", 0) == 1) {
                Map<String, Object> goods = catalog.printGoods(dgid);
                BigDecimal price = goods != null ? new BigDecimal(Json.str(goods, "price")) : Json.dec(row.get("price"));
                if (price == null || !(detail.get("sel") instanceof List)) {
                    return error("res", "商品不存在");
                }
                long copies = 0;
                for (Object s : Json.list(detail.get("sel"))) {
                    Map<String, Object> sel = Json.map(s);
                    if (!isUploadedId(Json.str(sel, "imgId"))) {
                        return error("res", "照片未上传完成");
                    }
                    copies += Json.lng(sel, "num", 1);
                }
                total = total.add(price.multiply(BigDecimal.valueOf(copies)).multiply(BigDecimal.valueOf(num)));
            } else {
                Map<String, Object> template = catalog.template(dgid);
                BigDecimal price = template != null ? new BigDecimal(Json.str(template, "price")) : Json.dec(row.get("price"));
                if (price == null || !(detail.get("pageList") instanceof List)) {
                    return error("res", "商品不存在");
                }
                for (Object p : Json.list(detail.get("pageList"))) {
                    Map<String, Object> content = Json.map(Json.map(p).get("content"));
                    for (Object i : Json.list(content.get("itemList"))) {
                        Map<String, Object> item = Json.map(i);
                        Map<String, Object> media = Json.map(item.get("media"));
                        if (Json.bool(item, "visible") && "advancedImageMask".equals(media.get("mediaType"))
                                && !Json.bool(media, "defaultState") && !isUploadedName(Json.str(media, "maskSource"))) {
                            return error("res", "照片未上传完成");
                        }
                    }
                }
                total = total.add(price.multiply(BigDecimal.valueOf(num)));
            }
        }
        String totalText = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
        String billid;
        synchronized (this) {
            billid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                    + String.format("%03d", ++orderSeq % 1000);
        }
        Map<String, Object> order = Json.obj("billid", billid, "workname", workname.trim(), "wangwang", wangwang.trim(),
                "mobile", mobile.trim(), "total", totalText, "time", System.currentTimeMillis(), "cart", cart);
        orderDir.mkdirs();
        Files.write(new File(orderDir, billid + ".json").toPath(), Json.write(order).getBytes(StandardCharsets.UTF_8));
        return Json.obj("res", "ok", "billid", billid, "diyname", workname.trim(), "total", totalText,
                "info", "下单成功");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
