/*
 * Keeps external model properties in memory and persists them as one XML file; each property is a
 * Quadruple of model ID, processor name, property name and value. The constructor picks the save
 * file and loads it. add and the delete methods keep three collections in step: the ordered set of
 * all quadruples, plus lists indexed by model ID and by processor. A separate map holds a version
 * key per model. The find methods read those indexes, and saveData rewrites the whole file from
 * toXml, so nothing reaches disk until saveData is called.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.ExternalModelPropertiesStorage;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.DesignerRefreshHelper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlExternalModelPropertiesStorage implements ExternalModelPropertiesStorage
{
    public static final String EXTERNAL_MODEL_PROPERTIES_XML = "ExternalModelProperties.xml";
    public static final String ENCODING = "UTF-8";
    public static final String ALLDATA = "AllData";
    public static final String VERSIONDATA = "VersionData";
    public static final String CURRENTVERSION = "1";
    public static final String MAPDATA = "MapData";
    public static final String PROPDATA = "PropertiesData";
    public static final String QUADRUPLE = "Quadruple";
    public static final String MODELVERSION = "ModelVersion";
    public static final String MODELID = "ModelID";
    public static final String PROCESSORNAME = "ProcessorName";
    public static final String PROPERTYNAME = "PropertyName";
    public static final String PROPERTYVALUE = "PropertyValue";
    public static final String VERSIONKEY = "VersionKey";
    /**
     * Path expressions for the first child element of each section. The loaders then walk the
     * following siblings, so each later sibling is read as the same kind of record.
     */
    public static final String FIRSTQUAD = PROPDATA + "/" + QUADRUPLE + "[0]";
    public static final String FIRSTMODELVERSION = MAPDATA + "/" + MODELVERSION + "[0]";

    private File file;

    /**
     * Insertion-ordered and duplicate-free. add uses the result of adding to this set to decide
     * whether the two index lists also get the quadruple, so each stored quadruple appears once in
     * each index.
     */
    private Set<Quadruple> allQuadruples = new LinkedHashSet<Quadruple>();
    private Map<String, List<Quadruple>> listsByModelID = new HashMap<String, List<Quadruple>>();
    /**
     * A null processor name is stored under the standard processor's name; see getProcessorList.
     */
    private Map<String, List<Quadruple>> listsByProcessor = new HashMap<String, List<Quadruple>>();
    private Map<String, Long> modelVersionKeys = new HashMap<String, Long>();

    private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(XmlExternalModelPropertiesStorage.class);

    public XmlExternalModelPropertiesStorage()
    {
        String filename = BSConfig.getProperty("valvatia.location.externalmodelproperties.savefile", null);

        String loadFilename = filename;
        if (filename == null || filename.length() == 0)
        {
            String basePath = StringUtil.strcat(BSConfig.getHomedir(), File.separator, "models", File.separator);
            loadFilename = StringUtil.strcat(basePath, EXTERNAL_MODEL_PROPERTIES_XML);
            filename = StringUtil.strcat(ClusterUtils.getClusterUniquePath(basePath), EXTERNAL_MODEL_PROPERTIES_XML);
        }

        // when we run in a cluster we need each node to have its own copy of this file
        file = new File(secm.checkAccess(filename));
        File loadFile = file;
        // A node without its own file yet gets its parent directories made and is seeded from the
        // load file. The first saveData then creates the node's own copy.
        if (!file.exists())
        {
            file.getParentFile().mkdirs(); // don't need to worry about "checkAccess"ing since we've already checked it
            loadFile = new File(secm.checkAccess(loadFilename));
        }

        if (loadFile.exists())
        {
            // populate in memory structures based on xml contents
            FileInputStream fis = null;
            Reader reader = null;
            try
            {
                fis = new FileInputStream(loadFile);
                reader = new InputStreamReader(fis, ENCODING);
                IXml top = XmlUtil.parseXml(reader);

                if (top != null)
                {
                    // check version
                    String versionData = top.getText(VERSIONDATA);

                    // Any other version, or a missing VersionData, leaves the storage empty, and
                    // the next save overwrites the file in the current format.
                    if (CURRENTVERSION.equals(versionData))
                    {
                        // repopulate from xml
                        // get properties data
                        IXml node = top.findElement(FIRSTQUAD);
                        while (node != null)
                        {
                            Quadruple quad = createQuadruple(node);
                            // Records lacking a model ID, processor or property name come back
                            // null and are skipped; duplicates are dropped by add.
                            if (quad != null)
                                this.add(quad);
                            node = node.getNextSiblingElement();
                        }

                        // get map data
                        node = top.findElement(FIRSTMODELVERSION);
                        while (node != null)
                        {
                            String modelID = node.getText(MODELID);
                            String versionKey = node.getText(VERSIONKEY);
                            // A missing or non-numeric VersionKey throws here. The catch below
                            // then ends loading but keeps whatever was read before.
                            Long version = Long.valueOf(versionKey);
                            modelVersionKeys.put(modelID, version);
                            node = node.getNextSiblingElement();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Load failures are only printed, so a bad file does not stop construction.
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fis != null)
                        fis.close();
                    if (reader != null)
                        reader.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
    }

    @Override
    public Collection<Quadruple> findByModelID(String modelID)
    {
        // Returns the live index list, not a copy. An unknown ID leaves an empty list stored in
        // the map.
        return getModelList(modelID);
    }

    @Override
    public Collection<Quadruple> findByModelIDAndProcessor(String modelID, String processorName)
    {
        Collection<Quadruple> result = new ArrayList<Quadruple>();

        // A null processor means the standard processor, as in the other processor queries. A null
        // model ID yields an empty result.
        if (processorName == null)
            processorName = StandardModelProcessor.STANDARD_MODEL_PROCESSOR;

        if (modelID != null)
        {
            Iterator<Quadruple> iter = getProcessorList(processorName).iterator();
            while (iter.hasNext())
            {
                Quadruple quadruple = iter.next();
                if (modelID.equals(quadruple.getModelID()))
                    result.add(quadruple);
            }
        }

        return result;
    }

    @Override
    public Collection<Quadruple> findByProcessor(String processorName)
    {
        return getProcessorList(processorName);
    }

    @Override
    public Collection<Quadruple> findByProcessorAndProperty(String processorName, String propertyName)
    {
        Collection<Quadruple> result = new ArrayList<Quadruple>();

        if (processorName == null)
            processorName = StandardModelProcessor.STANDARD_MODEL_PROCESSOR;

        if (propertyName != null)
        {
            Iterator<Quadruple> iter = getProcessorList(processorName).iterator();
            while (iter.hasNext())
            {
                Quadruple quadruple = iter.next();
                if (propertyName.equals(quadruple.getPropertyName()))
                    result.add(quadruple);
            }
        }
        return result;
    }

    @Override
    public Collection<Quadruple> findByProcessorPropertyAndValue(String processorName, String propertyName, String value)
    {
        Collection<Quadruple> result = new ArrayList<Quadruple>();

        if (processorName == null)
            processorName = StandardModelProcessor.STANDARD_MODEL_PROCESSOR;

        if (propertyName != null)
        {
            Iterator<Quadruple> iter = getProcessorList(processorName).iterator();
            while (iter.hasNext())
            {
                Quadruple quadruple = iter.next();
                if (propertyName.equals(quadruple.getPropertyName()))
                {
                    String qVal = quadruple.getPropertyValue();
                    // A null value matches only quadruples whose value is null; for example, value
                    // "x" matches "x" but not null.
                    if (value == null && qVal == null || value != null && value.equals(qVal))
                        result.add(quadruple);
                }
            }
        }
        return result;
    }

    @Override
    public void deleteByModelID(String modelID)
    {
        // Each quadruple is removed from the set and from its processor list before the model's
        // whole list is dropped. Version keys are left untouched.
        Iterator<Quadruple> iter = getModelList(modelID).iterator();
        while (iter.hasNext())
        {
            Quadruple quadruple = iter.next();

            allQuadruples.remove(quadruple);

            String processorName = quadruple.getProcessorName();
            // List.remove drops the first equal element, which is the only one because add refuses
            // duplicates.
            getProcessorList(processorName).remove(quadruple);
        }
        listsByModelID.remove(modelID);
    }

    @Override
    public void deleteByProcessor(String processorName)
    {
        if (processorName == null)
            processorName = StandardModelProcessor.STANDARD_MODEL_PROCESSOR;

        // Mirror of deleteByModelID: removes the processor's quadruples from the set and from each
        // model list, then drops the processor entry.
        Iterator<Quadruple> iter = getProcessorList(processorName).iterator();
        while (iter.hasNext())
        {
            Quadruple quadruple = iter.next();

            allQuadruples.remove(quadruple);

            String modelID = quadruple.getModelID();
            getModelList(modelID).remove(quadruple);
        }
        listsByProcessor.remove(processorName);
    }

    @Override
    public void add(Quadruple quadruple)
    {
        // Set.add returns false for a duplicate, so the indexes are updated only for new
        // quadruples.
        if (allQuadruples.add(quadruple))
        {
            String modelID = quadruple.getModelID();
            getModelList(modelID).add(quadruple);

            String processorName = quadruple.getProcessorName();
            getProcessorList(processorName).add(quadruple);
        }
    }

    @Override
    public void addAll(Collection<Quadruple> quadruples)
    {
        Iterator<Quadruple> iter = quadruples.iterator();
        while (iter.hasNext())
        {
            Quadruple quadruple = iter.next();
            this.add(quadruple);
        }
    }

    @Override
    public void setModelVersionKeys(Map<String, Long> map)
    {
        // The caller's map is kept by reference, and getModelVersionKeys hands out the internal
        // map, so changes made through either one reach the next save.
        this.modelVersionKeys = map;
    }

    @Override
    public Map<String, Long> getModelVersionKeys()
    {
        return this.modelVersionKeys;
    }

    @Override
    public void clear()
    {
        // Fresh collections replace the old ones instead of clearing them, so lists and maps
        // handed out earlier keep their old contents.
        this.allQuadruples = new LinkedHashSet<Quadruple>();
        this.listsByModelID = new HashMap<String, List<Quadruple>>();
        this.listsByProcessor = new HashMap<String, List<Quadruple>>();
        this.modelVersionKeys = new HashMap<String, Long>();
    }

    @Override
    public void saveData()
    {
        IXml data = toXml();

        FileOutputStream fos = null;
        Writer writer = null;
        try
        {
            // Overwrites the whole file with the current in-memory state. On failure the error is
            // printed and nothing is thrown to the caller.
            fos = new FileOutputStream(file);
            writer = new OutputStreamWriter(fos, ENCODING);
            data.writeXml(writer);
            writer.flush();
            writer.close();
            fos.close();

            // let the designer know the file has changed
            DesignerRefreshHelper.refreshResource(file);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch (IOException ex)
            {
            }
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    private IXml toXml()
    {
        // special code for managing the map
        IXml result = XmlUtil.create(ALLDATA);
        // The version written here is the one the constructor requires before it loads anything.
        result.addChildWithText(VERSIONDATA, CURRENTVERSION);

        IXml mapTop = result.addChildElement(MAPDATA);
        Iterator<Map.Entry<String, Long>> iter = modelVersionKeys.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, Long> entry = iter.next();

            // key should not be null
            if (entry.getKey() == null)
                continue;

            // value may be null if no versions exist
            Object value = entry.getValue();
            // A null version key is saved as "0", which the constructor reads back as 0. Entries
            // with a null model ID are left out.
            if (value == null)
                value = "0";

            IXml node = mapTop.addChildElement(MODELVERSION);
            node.addChildWithText(MODELID, entry.getKey().toString());
            node.addChildWithText(VERSIONKEY, value.toString());
        }

        IXml propTop = result.addChildElement(PROPDATA);
        // Quadruples are written in insertion order, so a reload adds them back in the same order.
        Iterator<Quadruple> quadIter = allQuadruples.iterator();
        while (quadIter.hasNext())
        {
            Quadruple quadruple = quadIter.next();
            propTop.addChildElement(toXml(quadruple));
        }

        return result;
    }

    private List<Quadruple> getModelList(String modelID)
    {
        return getListFromMap(modelID, listsByModelID);
    }

    private List<Quadruple> getProcessorList(String processorName)
    {
        // Null processor names are folded into the standard processor name here, so every
        // processor query and index update agrees on one key.
        if (processorName == null)
            processorName = StandardModelProcessor.STANDARD_MODEL_PROCESSOR;

        return getListFromMap(processorName, listsByProcessor);
    }

    /**
     * On a miss, an empty list is created and stored, so callers can add to the result directly
     * and it stays indexed. Lookups therefore also grow the map.
     */
    private List<Quadruple> getListFromMap(String key, Map<String, List<Quadruple>> map)
    {
        List<Quadruple> result = map.get(key);
        if (result == null)
        {
            result = new ArrayList<Quadruple>();
            map.put(key, result);
        }
        return result;
    }

    /**
     * Writes the four fields as child elements under the same names that createQuadruple reads
     * back.
     */
    private static IXml toXml(Quadruple quadruple)
    {
        IXml result = XmlUtil.create(QUADRUPLE);

        result.addChildWithText(MODELID, quadruple.getModelID());
        result.addChildWithText(PROCESSORNAME, quadruple.getProcessorName());
        result.addChildWithText(PROPERTYNAME, quadruple.getPropertyName());
        result.addChildWithText(PROPERTYVALUE, quadruple.getPropertyValue());

        return result;
    }

    private static Quadruple createQuadruple(IXml xml)
    {
        Quadruple result = null;

        String modelID = xml.getText(MODELID);
        String processor = xml.getText(PROCESSORNAME);
        String propertyName = xml.getText(PROPERTYNAME);
        String value = xml.getText(PROPERTYVALUE);

        // The value may be null or empty; only the three key fields are required.
        if (modelID != null && modelID.length() != 0 && processor != null && processor.length() != 0
                && propertyName != null && propertyName.length() != 0)
        {
            // we guarantee if a processor is referenced by a Quadruple it is interned
            processor = processor.intern();
            result = new Quadruple(modelID, processor, propertyName, value);
        }

        return result;
    }
}
