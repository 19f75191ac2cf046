/*
 * Stand-in for the shop server's catalogue (part of the test shop server that replaces the
 * remote shop server the app talks to). Reads data/shop.json once: home categories, print goods,
 * templates and the compact page designs from which the template details (get_diy_detail.do)
 * are generated page by page.
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

    private final File dir;
    private final Map<String, Object> data;
    /** designergoodsId -> generated detail document. */
    private final Map<Long, Map<String, Object>> details = new LinkedHashMap<Long, Map<String, Object>>();

    public Catalog(File dir) throws IOException {
        this.dir = dir;
        this.data = Json.map(Json.parse(read(new File(dir, "shop.json"))));
        for (Object o : Json.list(data.get("templates"))) {
            Map<String, Object> t = Json.map(o);
            Map<String, Object> design = Json.map(Json.map(data.get("designs")).get(Json.str(t, "design")));
            details.put(Json.lng(t, "dgid", 0), buildDetail(t, design));
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public File assetDir() {
        return new File(dir, "assets");
    }

    public List<Object> home() {
        return Json.list(data.get("home"));
    }

    public String headImage() {
        return Json.str(data, "headImage");
    }

    /** The about page of a type ("1", "2", "3") as HTML, or null. */
    public String about(String type) throws IOException {
        String name = type == null ? null : Json.str(Json.map(data.get("about")), type.trim());
        return name == null ? null : read(new File(dir, name));
    }

    /** Templates of a home category, in data order. */
    public List<Map<String, Object>> templates(long cataid) {
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        for (Object o : Json.list(data.get("templates"))) {
            Map<String, Object> t = Json.map(o);
            if (Json.lng(t, "cataid", -1) == cataid) {
                res.add(t);
            }
        }
        return res;
    }

    public Map<String, Object> template(long dgid) {
        for (Object o : Json.list(data.get("templates"))) {
            Map<String, Object> t = Json.map(o);
            if (Json.lng(t, "dgid", -1) == dgid) {
                return t;
            }
        }
        return null;
    }

    /** A template in the shape of pojo.Template. */
    public Map<String, Object> templateView(Map<String, Object> t) {
        long dgid = Json.lng(t, "dgid", 0);
        return Json.obj("dgid", dgid, "Templateid", dgid, "name", t.get("name"),
                "goodsname", t.get("goodsname"), "image", t.get("image"),
                "price", new BigDecimal(Json.str(t, "price")), "sales", t.get("sales"),
                "needspic", countSlots(details.get(dgid), maxSpecPages(t)), "detail", t.get("detail"),
                "portrait", t.get("portrait"), "type", t.get("type"), "spec", t.get("spec"));
    }

    public Map<String, Object> detail(long dgid) {
        return details.get(dgid);
    }

    /** A print goods by its id. Null when unknown. */
    public Map<String, Object> printGoods(long id) {
        for (Object o : Json.list(data.get("printGoods"))) {
            Map<String, Object> g = Json.map(o);
            if (Json.lng(g, "id", -1) == id) {
                return g;
            }
        }
        return null;
    }

    /** The most pages any spec of the template keeps. */
    private static int maxSpecPages(Map<String, Object> t) {
        int max = 0;
        for (Object s : Json.list(t.get("spec"))) {
            max = Math.max(max, (int) Json.lng(Json.map(s), "page", 0));
        }
        return max;
    }

    /** Photo slots on the first pages of a detail (the photos a design of that many pages takes). */
    private static int countSlots(Map<String, Object> detail, int pages) {
        int n = 0;
        List<Object> pageList = Json.list(detail.get("pageList"));
        for (Object p : pageList.subList(0, Math.min(pages, pageList.size()))) {
            for (Object i : Json.list(Json.map(Json.map(p).get("content")).get("itemList"))) {
                Map<String, Object> media = Json.map(Json.map(i).get("media"));
                if ("advancedImageMask".equals(media.get("mediaType"))) {
                    n++;
                }
            }
        }
        return n;
    }

    // ---- detail generation -------------------------------------------------------------------

    private static int num(List<Object> l, int i) {
        return ((Number) l.get(i)).intValue();
    }

    private Map<String, Object> buildDetail(Map<String, Object> t, Map<String, Object> design) {
        int dgid = (int) Json.lng(t, "dgid", 0);
        List<Object> mm = Json.list(design.get("mm"));
        List<Object> px = Json.list(design.get("px"));
        Map<String, Object> layouts = Json.map(design.get("layouts"));
        List<Object> pages = new ArrayList<Object>();
        for (Object r : Json.list(design.get("pages"))) {
            Map<String, Object> run = Json.map(r);
            int count = (int) Json.lng(run, "count", 1);
            int perMonth = (int) Json.lng(run, "perMonth", 1);
            int order = (int) Json.lng(run, "order", pages.size());
            List<Object> layout = Json.list(layouts.get(Json.str(run, "layout")));
            for (int n = 0; n < count; n++) {
                int month = n / perMonth;
                String title = Json.str(run, "title").replace("{n}", String.valueOf(n + 1))
                        .replace("{m}", String.valueOf(month % 12 + 1)).replace("{y}", String.valueOf(month / 12 + 1));
                pages.add(page(dgid * 1000 + pages.size(), dgid, order + n, Json.str(run, "pageType"), title,
                        num(mm, 0), num(mm, 1), num(px, 0), num(px, 1), layout));
            }
        }
        String diyType = Json.str(design, "diyType");
        Map<String, Object> info = Json.obj("id", dgid, "name", t.get("name"), "prompt", "",
                "width", num(mm, 0), "height", num(mm, 1), "dpi", 300, "bleedWidth", 3, "bleedHeight", 3,
                "bindingType", design.get("bindingType"), "bindingWidth", 0, "bindingHeight", 0,
                "designModel", design.get("designModel"), "minPage", pages.size(), "maxPage", pages.size(),
                "style", 1, "theme", 1, "diyType", diyType, "previewType", design.get("previewType"));
        Map<String, Object> addition = Json.obj("defmask", Json.obj("path", "", "flag", false),
                "addinfo", "", "thirdorderno", "");
        return Json.obj("type", "template", "version", 1, "diyType", diyType, "diyname", t.get("name"),
                "templateFlag", true, "complexity", 1, "error", false, "operate", "create",
                "addition", addition, "templateInfo", info, "pageList", pages);
    }

    private static Map<String, Object> page(int id, int dgid, int order, String pageType, String title,
            int mmW, int mmH, int pxW, int pxH, List<Object> layout) {
        List<Object> items = new ArrayList<Object>();
        for (Object e : layout) {
            List<Object> el = Json.list(e);
            String kind = (String) el.get(0);
            int level = items.size();
            if ("shape".equals(kind)) {
                items.add(item(level, false, false, num(el, 1), num(el, 2), num(el, 3), num(el, 4),
                        media("shape", false, num(el, 5), "", "", num(el, 3), num(el, 4))));
            } else if ("bg".equals(kind)) {
                items.add(item(level, false, false, 0, 0, pxW, pxH,
                        media("image", true, 0, (String) el.get(1), "", pxW, pxH)));
            } else if ("image".equals(kind) || "frame".equals(kind)) {
                items.add(item(level, "frame".equals(kind), false, num(el, 2), num(el, 3), num(el, 4), num(el, 5),
                        media("image", false, 0, (String) el.get(1), "", num(el, 4), num(el, 5))));
            } else if ("slot".equals(kind)) {
                items.add(item(level, false, true, num(el, 2), num(el, 3), num(el, 4), num(el, 5),
                        media("advancedImageMask", false, 0, "", (String) el.get(1), num(el, 4), num(el, 5))));
            } else {
                throw new IllegalArgumentException("unknown element " + kind);
            }
        }
        return Json.obj("id", id, "templateID", dgid, "pageOrder", order, "pageType", pageType, "title", title,
                "model", 0, "modelType", "normal", "resourceType", 1, "previewImagePath", "",
                "displayTranFlag", false, "pageGroup", false, "minPage", 0, "maxPage", 0,
                "displayWidth", pxW, "displayHeight", pxH, "workAreaWidth", mmW, "workAreaHeight", mmH,
                "diyDisplayWidth", pxW, "diyDisplayHeight", pxH, "diyWorkAreaWidth", pxW, "diyWorkAreaHeight", pxH,
                "content", Json.obj("itemList", items));
    }

    private static Map<String, Object> item(int level, boolean maskEnable, boolean photo, int x, int y, int w, int h,
            Map<String, Object> media) {
        boolean shape = "shape".equals(media.get("mediaType"));
        return Json.obj("visible", true, "maskEnable", maskEnable, "resourceType", 1, "visitLevel", level,
                "selectEnabled", photo, "isDisplay", true, "isDesignShape", shape, "isDesign", photo,
                "isEdit", photo, "isComposite", false, "topEnable", photo, "lowPixelFlag", false,
                "deleteState", false, "location", location(x, y, w, h), "printLocation", location(x, y, w, h),
                "media", media);
    }

    private static Map<String, Object> location(int x, int y, int w, int h) {
        return Json.obj("x", x, "y", y, "width", w, "height", h, "rotation", 0);
    }

    /** A photo slot shows the placeholder until filled; its mask is both bgSource and factMaskSource. */
    private static Map<String, Object> media(String type, boolean bg, int color, String img, String mask, int w, int h) {
        boolean slot = "advancedImageMask".equals(type);
        return Json.obj("mediaType", type, "scopeType", "rect", "isBG", bg, "color", color,
                "isFill", "shape".equals(type), "isPrimary", "shape".equals(type), "isSimple", true,
                "defaultState", true, "imgPath", img,
                "bgSource", mask, "maskSource", slot ? ShopServer.PLACEHOLDER : "", "factMaskSource", mask,
                "imgX", 0, "imgY", 0, "imgWidth", w, "imgHeight", h, "zoom", 0);
    }
}
