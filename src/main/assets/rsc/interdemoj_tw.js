{
 "theme": [
  {
   "id": 3001,
   "name": "Together",
   "thumb": "3001.png",
   "label": "",
   "mt": 1
  }
 ],
 "item": [
  {
   "id": 300101,
   "name": "300101",
   "type": 1,
   "theme": 3001,
   "index": 0,
   "mt": 1,
   "lock": 0,
   "data": "300101",
   "size": 2
  }
 ]
}